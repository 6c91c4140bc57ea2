/*
 * Turns an effect directory's index.json template description into a fixed sequence of listener
 * events in category 5300. parseIndex rejects format versions above 1.2 and configs without a
 * template, placeholder list or material list, then sends 5301 (start), 5302 (the template), one
 * 5303 per placeholder, one 5304 per material and 5305 (end). Relative template and material paths
 * are resolved against the effect directory and written back into the stored TemplateConfig, so
 * getIndex returns the resolved paths. Listeners see the effect disabled for the whole event
 * sequence and enabled only after 5305.
 */
package com.lorrenia.stvideosdk.core.effect;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorrenia.stvideosdk.core.model.TemplateConfig;

import java.io.File;
import java.util.Locale;

public class EffectIndexLoader extends FileEffectLoader {
    private String loadedUri = null;

    private TemplateConfig index;

    public EffectIndexLoader() {
        // 5300 becomes the effect type and is also the category that every event sent by
        // parseIndex uses.
        super(5300);
    }

    public TemplateConfig getIndex() {
        return index;
    }

    @Override
    protected boolean parseIndex(String data, File baseDir) {
        try {
            TemplateConfig cfg = new Gson().fromJson(data, TemplateConfig.class);
            // A config at version 1.2 is still accepted; only a larger value is rejected, and any
            // previously loaded index is dropped with it.
            if (cfg.version > 1.2f) {
                // 检查配置文件的格式版本
                index = null;
                loadedUri = null;
                return false;
            }

            // 检查必需的信息
            if (cfg.template == null || cfg.template.placeholders == null || cfg.materials == null) {
                // A config with a missing template, placeholder list or material list is rejected,
                // and any previously loaded index is cleared.
                index = null;
                loadedUri = null;
                return false;
            }

            index = cfg;
            loadedUri = "exfile://" + baseDir.getAbsolutePath();
            // Listeners are disabled before the events and re-enabled after 5305. If anything
            // throws midway, the index is cleared and the half-loaded effect stays disabled.
            notifyEnabled(false);
            notifyEffect(5300, 5301, "");


            // 计算文件路径
            String path = cfg.template.path;
            // A path without a leading slash is joined to the directory: "bg.mp4" in /sdcard/fx
            // becomes "/sdcard/fx/bg.mp4".
            if (isRelativePath(cfg.template.path)) {
                path = String.format("%s/%s", baseDir.getAbsolutePath(), cfg.template.path);
            }
            // 存储转换的路径
            index.template.path = path;
            if (getMediaType(cfg.template.type) == 0) {
                // 图片型的背景，路径前面添加一个协议
                path = String.format(Locale.US, "exfile://%s", path);
            }

            // 通知加载模板
            notifyEffect(
                    5300,
                    5302,
                    String.format(Locale.US, "%s,%d,%d,%d,%d,%d,%d,%d",
                            path,
                            getMediaType(cfg.template.type),
                            cfg.template.width,
                            cfg.template.height,
                            cfg.template.targetFramerate,
                            cfg.template.frameCount,
                            cfg.template.placeholders.size(),
                            cfg.materials.size()));

            // 依次处理占位符
            for (TemplateConfig.Placeholder pos : cfg.template.placeholders) {
                // Each placeholder is sent as "number,depth,userFlag,mediaType,x,y,width,height",
                // with the user-position flag as 1 or 0.
                notifyEffect(
                        5300,
                        5303,
                        String.format(Locale.US, "%d,%d,%d,%s,%d,%d,%d,%d",
                                pos.number,
                                pos.renderDepth,
                                pos.isUserPosition ? 1 : 0,
                                getMediaType(pos.type),
                                pos.x,
                                pos.y,
                                pos.width,
                                pos.height));
            }
            // 依次处理素材

            for (TemplateConfig.Material mat : cfg.materials) {
                // Material paths are resolved the same way as the template path, and the resolved
                // path is written back into the config before the 5304 event.
                String m = mat.path;
                if (isRelativePath(mat.path)) {
                    m = String.format("%s/%s", baseDir.getAbsolutePath(), mat.path);
                }
                mat.path = m;
                notifyEffect(
                        5300,
                        5304,
                        String.format(Locale.US, "%d,%s,%d,%d,%d,%d,%d,%d",
                                mat.placeholderNumber,
                                m,
                                mat.width,
                                mat.height,
                                mat.startTime,
                                mat.endTime,
                                mat.needDecrypt ? 1 : 0,
                                mat.needLoop ? 1 : 0));

            }

            // 5305 marks the end of the sequence; re-enabling comes only after it, so listeners
            // get the enable toggle once every material has been sent.
            notifyEffect(5300, 5305, "");
            notifyEnabled(true);
            return true;
        } catch (JsonSyntaxException e) {
            // On malformed JSON the method returns false but leaves index and loadedUri as they
            // were before this call.
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            index = null;
            loadedUri = null;
            return false;
        }
    }


    /**
     * 获取配置文件名称
     */
    @Override
    protected String getIndexFileName() {
        return "index.json";
    }
}
