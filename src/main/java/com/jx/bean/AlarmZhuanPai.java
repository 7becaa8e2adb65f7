/*
 * Empty class with no fields or methods; its instances carry no data.
 */
package com.jx.bean;

public class AlarmZhuanPai {

}
