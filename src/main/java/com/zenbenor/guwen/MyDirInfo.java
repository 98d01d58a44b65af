/*
 * Pairs a name with an author, both set by the constructor.
 */
package com.zenbenor.guwen;

public class MyDirInfo {

    public String strName = "" ;
    public String strAuthor = "" ;
    public MyDirInfo(String name, String author ){

        strName = name ;
        strAuthor = author ;
    }
}
