/*
 * Stand-in for the head unit's Chinese-to-pinyin converter (part of the firmware's framework). It
 * hands the work on to pinyin4j.
 */
package android.tw.john;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinConv {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Returns the text with each Chinese character written as its lower-case pinyin without tones
     * ("张三" gives "zhangsan"); other characters are kept. A null name has no pinyin: null.
     */
    public static String cn2py(String str) {
        if (str == null) {
            return null;
        }
        try {
            return PinyinHelper.toHanYuPinyinString(str, FORMAT, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return str;
        }
    }
}
