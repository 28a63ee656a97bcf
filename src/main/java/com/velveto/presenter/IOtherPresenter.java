/*
 * Miscellaneous requests: about-us info, feedback submission and list, boot and home images, home
 * data and version check, each tagged with a what code.
 */
package com.velveto.presenter;

public interface IOtherPresenter {
    public void getUsInfo(int what);
    public void suggestBack(String contents, int type, int what);
    public void getBootImageList(int what);
    public void getHomeImageList(int what);
    public void getNewVersion(int what);
    public void getHomeData(int what);
    public void getFeedBackList(int what);
}
