/*
 * Part of the stand-in for the Tencent Cloud COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served by
 * the registry), which uploads to Tencent's object storage. The storage is the one that the setting
 * cos.address names (the server stand-in's); without it every upload fails cleanly with a client exception
 * (see CosXmlSimpleService.java). How uploads are sliced.
 */
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    final long sliceSizeForUpload;

    TransferConfig(Builder builder) {
        this.sliceSizeForUpload = builder.sliceSizeForUpload;
    }

    public static class Builder {
        private long sliceSizeForUpload = 1024 * 1024;

        public Builder setSliceSizeForUpload(long sliceSize) {
            this.sliceSizeForUpload = sliceSize;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(this);
        }
    }
}
