/* Stand-in for the Facebook SDK's game request (see GameRequestDialog). */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public enum ActionType {
        SEND, ASKFOR
    }

    private final String mMessage;
    private final List<String> mRecipients;
    private final ActionType mActionType;
    private final String mObjectId;

    private GameRequestContent(Builder builder) {
        mMessage = builder.mMessage;
        mRecipients = builder.mRecipients;
        mActionType = builder.mActionType;
        mObjectId = builder.mObjectId;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<String> getRecipients() {
        return mRecipients;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public static class Builder {
        private String mMessage;
        private List<String> mRecipients;
        private ActionType mActionType;
        private String mObjectId;

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            mRecipients = recipients;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            mObjectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
