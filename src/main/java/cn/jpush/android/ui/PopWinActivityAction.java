package cn.jpush.android.ui;

/** The pop-up window shows the same page as the rich push page, in the window style of PopWinActivity. */
public class PopWinActivityAction extends PushActivityAction {
}
