/*
 * Immutable status message that AsynTaskThread sends to its observers, carrying the task id, a
 * CODE, a text message, optional data and a progress value. Instances are made only through
 * Builder, which defaults the code to UNKNOW and the progress to 0.
 */
package com.zalrano.queue;

public class AsynTaskThreadObserverableModel {

    private final String id;
    private final CODE code;
    private final String message;
    private final Object data;
    private final int progress;

    private AsynTaskThreadObserverableModel(Builder builder) {
        this.id = builder.id;
        this.code = builder.code;
        this.message = builder.message;
        this.data = builder.data;
        this.progress = builder.progress;
    }

    public String getId() {
        return id;
    }

    public CODE getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        // A null message or null data prints as empty brackets. code.name() needs a non-null code,
        // which Builder's default provides.
        return new StringBuilder()
            .append("[ID][").append(id).append("]")
            .append("-[CODE][").append(code.name()).append("]")
            .append("-[MSG][").append(null == message ? "" : message).append("]")
            .append("-[PROGRESS][").append(progress).append("]")
            .append("-[DATA][")
            .append(null == data ? "" : data.toString()).append("]")
            .toString();
    }

    /**
     * setCode, setData and setProgress each return the builder so the calls can be chained before
     * build.
     */
    public static class Builder {

        private String id;
        private CODE code = CODE.UNKNOW;
        /**
         * AsynTaskThread uses 0 for the ready message and Integer.MIN_VALUE for error, cancel and
         * null-result messages.
         */
        private int progress = 0;
        private String message;
        private Object data;

        public Builder(String id, String message) {
            this.id = id;
            // Assigns the field to itself, so code stays UNKNOW until setCode is called.
            this.code = code;
            this.message = message;
        }

        public Builder setCode(CODE code) {
            this.code = code;
            return this;
        }

        public Builder setData(Object data) {
            this.data = data;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public AsynTaskThreadObserverableModel build() {
            return new AsynTaskThreadObserverableModel(this);
        }
    }

}
