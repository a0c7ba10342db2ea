/*
 * Parcelable contact record holding an id, a name, a phone number, a pinyin string and a favorite
 * flag. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * and CREATOR uses it to rebuild contacts. Equality and hashing depend only on the phone number.
 * getLoveString joins the name, number and pinyin into a '#'-separated string, and getPinyinConv
 * hands a name to PinyinConv.cn2py.
 */
package com.pelvivel.xtlibrary.twproject.bt.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.tw.john.PinyinConv;

public class TWContact implements Parcelable {

    /**
     * The id is carried through the parcel, but equals and hashCode ignore it.
     */
    protected int id;
    protected String contactName;//联系人名称
    protected String contactNumber;//电话号码
    protected String contactPin;//拼音
    protected boolean favorite;//是否收藏

    public TWContact() {
    }

    public TWContact(String contactName, String contactNumber) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
    }

    public TWContact(String contactName, String contactNumber, String contactPin) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactPin = contactPin;
    }

    /**
     * The read order must match writeToParcel (id, name, number, pinyin, then favorite as a byte);
     * changing one side alone would shift every field.
     */
    protected TWContact(Parcel in) {
        id = in.readInt();
        contactName = in.readString();
        contactNumber = in.readString();
        contactPin = in.readString();
        favorite = in.readByte() != 0;
    }

    public static final Creator<TWContact> CREATOR = new Creator<TWContact>() {
        @Override
        public TWContact createFromParcel(Parcel in) {
            return new TWContact(in);
        }

        @Override
        public TWContact[] newArray(int size) {
            return new TWContact[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        try {
            // Only the number is compared, so two names sharing a number count as equal. A null
            // number on this side throws and is caught, giving false. hashCode follows the number.
            if(obj instanceof TWContact){
                TWContact contact = (TWContact)obj;
                return this.contactNumber.equals(contact.contactNumber);
            }
        }catch (Exception e){

        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null number hashes to 0, and equal numbers give equal hashes, which keeps hashed
        // collections consistent with equals.
        return contactNumber == null ? 0 : contactNumber.hashCode();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactPin() {
        return contactPin;
    }

    public void setContactPin(String contactPin) {
        this.contactPin = contactPin;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getLoveString() {
        // Every field is followed by '#', and null fields appear as "null": name "Ann", number
        // "123" and a null pinyin give "Ann#123#null#".
        return contactName + "#" + contactNumber + "#" + contactPin + "#";
    }

    public static String getPinyinConv(String contactName){
        // Static helper that hands the name to PinyinConv.cn2py and returns its result unchanged.
        return PinyinConv.cn2py(contactName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(contactName);
        parcel.writeString(contactNumber);
        parcel.writeString(contactPin);
        // The boolean is written as one byte, 1 or 0, and read back as true when the byte is
        // nonzero.
        parcel.writeByte((byte) (favorite ? 1 : 0));
    }
}
