/*
 * Empty base class; BaseMusicMode extends it to act as a model.
 */
package com.pelvivel.xtlibrary.twproject.model;

public class BaseModel {
}
