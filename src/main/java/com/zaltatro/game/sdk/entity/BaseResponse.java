package com.zaltatro.game.sdk.entity;

import java.io.Serializable;

/**
 * The envelope every server answer starts with: {"response":{"code","message","message_cn","prompt"}}.
 * Code "0" means success; ok is set by the parsers that read the whole answer.
 */
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String message;
    private String messageCn;
    private String prompt;
    private boolean ok;

    /**
     * True only for the exact text "0"; a null code, or "00", counts as failure.
     */
    public boolean isSuccess() {
        return "0".equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageCn(String messageCn) {
        this.messageCn = messageCn;
    }

    /** The text shown to the user when the server refuses. */
    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * Set by the parsers on their own; isSuccess reads only code, so the two can disagree.
     */
    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
