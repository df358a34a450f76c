/*
 * Places a store's file under the channel data directory, setting path before calling init so that
 * an overriding init can already use getPath.
 */
package com.obbedex.services.data.cache;

import android.content.Context;

import com.obbedex.services.data.config.channel.ChannelInfo;

import java.io.File;

/**
 * 基于文件存储的实现
 *
 * @param <T>
 */
public abstract class FileStore<T> extends AbstractStore<T> {

    private String path;

    public FileStore(Context context, String fileName) {
        super(context);
        ChannelInfo.init(context);
        path = ChannelInfo.getDataDir(context) + File.separator + fileName;
        init();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    protected void init() {
    }

}
