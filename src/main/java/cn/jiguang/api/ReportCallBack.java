package cn.jiguang.api;

/** Told the result code of a report upload. */
public interface ReportCallBack {

    void onFinish(int code);
}
