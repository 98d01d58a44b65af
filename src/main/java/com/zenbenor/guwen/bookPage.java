/*
 * Holds one page of sentences and plays their audio through MainActivity.s_player, keeping the
 * sentence being played and the page that started it in statics. Pages share one Handler, created
 * by the first constructor call.
 */
package com.zenbenor.guwen;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

//语句:行首，前后标点符号
public class bookPage {

    public String m_strAppreciation ="";//赏析内容
    public int    m_nContinue ;//Play continue index
    public   SentenceItem[] m_sentenceItems;//一页的句子们

    /**
     * Every slot gets a fresh SentenceItem, so the array holds no nulls; the shared Handler binds
     * to the looper of the thread that builds the first page.
     */
    public bookPage(int paragraph_len) {
        m_nContinue=0;
        m_sentenceItems = new SentenceItem[paragraph_len];
        for(int n=0;n<paragraph_len;n++){
            m_sentenceItems[n] =new SentenceItem();
        }
        if(s_handler ==null){
            s_handler = new Handler() {
                public void handleMessage(Message msg) {   // handle message
                    switch (msg.what) {
                        case 1:
                            s_handler.removeMessages(msg.what);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }
    public static Handler  s_handler=null;
    public static SentenceItem  s_playingSentence=null; //播放一个句子，画动画用
    /**
     * Playback stops first; a missing sentence or audio path ends there, and a path of one
     * character or less marks the sentence as playing without starting audio.
     */
    public void     PlaySentence(SentenceItem sentenceItem){
        PlayCancel();//停止播放
        if(sentenceItem==null||sentenceItem.m_resMP3File==null){
            Log.i("PlaySentence","null");
            return;
        }
        s_playingSentence=sentenceItem;
        if (sentenceItem.m_resMP3File.length()>1) {
            MainActivity.s_player.playVoice(sentenceItem.m_resMP3File, UserManager.s_bPlaySlow); //play MP3
        }
        s_current=this;
    }
    /**
     * Needs a page built before, since s_handler stays null until then.
     */
    public static  void   OnPlayVoiceComplete(){
        s_handler.removeMessages(1);
    }
    public static void PlayCancel(){
        if(s_playingSentence==null)return;
        try{
            MainActivity.s_player.stopPlayer();
        }catch (Exception e){
        }
    }
    public static  bookPage s_current;
    public  String m_strName = "";
    public  String m_strURL = ""; //点地分享用该URL
    /**
     * Both ignore pageIndex and use the ends of the array; a page built with length 0 makes either
     * call throw.
     */
    public SentenceItem GetFirstSentence(int pageIndex) //from Contents ,find title sentence
    {
        return m_sentenceItems[0];
    }
    public SentenceItem GetLastSentence(int pageIndex) {

        return m_sentenceItems[m_sentenceItems.length-1];
    }

    public void PlayOneByOne(){
        SentenceItem sentenceItem=m_sentenceItems[m_nContinue];
        if(sentenceItem!=null) {
            RequestDrawAll(sentenceItem);//Draw
            PlaySentence(sentenceItem);
        }
    }
    public void RequestDrawAll(SentenceItem sentenceItem){
    }
    public void GotoRepeatStart(SentenceItem repeatSentenceItem){
        m_nContinue=0;
    }
    public SentenceItem GetClickedSentence(int x, int y, int pageIndex) {
        //UI 坐标到了，找到母POS下的句子
        //找到母POS下的-句子-词语 位置-入队列 .，然后分析.

        return null;
    }
    public void    OnClickSentence(int x, int y){
    }
}
