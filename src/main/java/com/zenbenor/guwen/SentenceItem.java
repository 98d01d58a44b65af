/*
 * Holds three text fields for a sentence, initially empty, plus m_resMP3File, which starts null.
 */
package com.zenbenor.guwen;

public class SentenceItem {
    public String m_strEn = "";
    public String m_strNote = "" ;
    public String m_strCn = "" ;
    public String m_resMP3File ;
}
