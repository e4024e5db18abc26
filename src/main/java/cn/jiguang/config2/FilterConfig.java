package cn.jiguang.config2;

import java.util.List;

/** Settings parsed from the server's answer by ConfigRequester.parseConfig; intervals in milliseconds. */
public final class FilterConfig {
    public int firstIntervalMs;
    public int secondIntervalMs;
    public int thirdIntervalMs;
    public boolean statusFlag;
    public boolean policyFlag;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public String mode;
    public List<String> primaryList;
    public List<String> secondaryList;
}
