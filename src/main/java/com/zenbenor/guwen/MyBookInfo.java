/*
 * Holds one book name, empty by default.
 */
package com.zenbenor.guwen;

public class MyBookInfo {

    public String bookName  ="";

    public MyBookInfo(){

    }
}
