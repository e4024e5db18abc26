/*
 * A serializable result holder whose private fields sit behind plain getters and setters. A fresh
 * instance has errorCode 0, which JPushInterface.ErrorCode treats as success, so a failure must be
 * set explicitly.
 */
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Set;

/** The result of a tag, alias or mobile number operation, handed to the receiver. */
public class JPushMessage implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private String alias;
    private Set<String> tags;
    private String checkTag;
    /**
     * 0 means success; failures use the 6000-range codes in JPushInterface.ErrorCode.
     */
    private int errorCode;
    private boolean tagCheckStateResult;
    private boolean isTagCheckOperator;
    private int sequence;
    private String mobileNumber;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public void setCheckTag(String checkTag) {
        this.checkTag = checkTag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * This getter takes a get prefix, unlike isTagCheckOperator below.
     */
    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }

    public void setTagCheckStateResult(boolean tagCheckStateResult) {
        this.tagCheckStateResult = tagCheckStateResult;
    }

    public boolean isTagCheckOperator() {
        return isTagCheckOperator;
    }

    public void setTagCheckOperator(boolean tagCheckOperator) {
        // The field itself is named isTagCheckOperator, so this assignment needs no this prefix;
        // the parameter has a different name.
        isTagCheckOperator = tagCheckOperator;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    public String toString() {
        // Leaves out mobileNumber and the two tag-check flags.
        return "JPushMessage{alias=" + alias + ", tags=" + tags + ", checkTag=" + checkTag
                + ", errorCode=" + errorCode + ", sequence=" + sequence + "}";
    }
}
