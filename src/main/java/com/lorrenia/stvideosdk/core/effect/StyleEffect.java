/*
 * Applies a shader-based style read from the assets under components/style, together with its
 * strength. A style's shader and texture paths are built into one comma-separated string, which is
 * cached in FaceThemeCache by style name and reused on later calls. Intensity changes for the
 * current style only resend event 401; a new style enables the effect, sends the intensity and
 * then sets its source path. The enabled flag mirrors every enable change reported to listeners.
 */
package com.lorrenia.stvideosdk.core.effect;

import android.text.TextUtils;

import com.lorrenia.stvideosdk.core.util.FileUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 风格模板
 */
public class StyleEffect extends FaceEffect {

    /**
     * Default strength used when applyEffect is called without one.
     */
    private float intensity = 0.5F;
    /**
     * Kept in step with every notifyEnabled call through the override below.
     */
    private boolean enabled = false;
    private String styleName;

    public StyleEffect() {
        initDefaults();
        this.styleName = null;
    }

    @Override
    public boolean applyEffect(String resource) {
        return applyEffect(resource, intensity);
    }

    @Override
    public boolean applyEffect(String resource, float strength) {
        // The first call never matches here because styleName starts as null, and a null resource
        // throws at this line.
        if (resource.equals(styleName) && intensity == strength)
            return true;

        String sourcePath = null;
        if ("none".equals(resource)) {
            // none用来取消风格效果，无需加载路径
            notifyEnabled(false);
        } else if (resource.equals(styleName)) {
            // The same style at a new strength only resends the intensity; the source path is not
            // rebuilt or resent.
            setIntensity(strength);
            return true;
        } else {
            // 先查缓存，没有再从assets读取配置
            sourcePath = FaceThemeCache.getInstance().getThemeString(resource);
            if (null == sourcePath || sourcePath.isEmpty()) {
                sourcePath = loadStyleConfig(resource);
            }

            // 加载失败，取消应用
            if (null == sourcePath || sourcePath.isEmpty()) {
                // On a failed load nothing is sent and styleName keeps the previous style.
                return false;
            }

            notifyEnabled(true);
            setIntensity(strength);
            // The effect is enabled and the intensity sent before the source path is set.
            setSourcePath(sourcePath);
        }
        styleName = resource;
        return true;
    }

    @Override
    public void notifyEnabled(boolean enabled) {
        // Stores the flag first so the class's own state matches what listeners are told.
        this.enabled = enabled;
        super.notifyEnabled(this.enabled);
    }

    private void setSourcePath(String path) {
        // The built path string is stored as the effect value before the current state is
        // dispatched.
        value = path;

        dispatchCurrent();
    }

    private void setIntensity(float intensity) {
        this.intensity = intensity;
        notifyEffect(effectType, 401, String.valueOf(this.intensity));
    }

    /**
     * Builds "base/fsh", followed by ",count,base/img..." when there are images. For style "x"
     * with two images a.png and b.png, the result is "base/shader.fsh,2,base/a.png,base/b.png",
     * where base is the asset path of components/style/x.
     */
    private String loadStyleConfig(String styleId) {
        String rPath = String.format("components/style/%s", styleId);
        String styleConfigPath = rPath + File.separator + "index.json";
        try {
            StringBuilder themeBuilder = new StringBuilder();

            byte[] buf = FileUtil.readAssetBytes(styleConfigPath);
            if (null == buf) {
                return null;
            }
            String basePath = FileUtil.getAssetPath(rPath);
            String content = new String(buf);
            JSONObject obj = new JSONObject(content);
            // getString throws when "fsh" is missing; the exception is caught below and the method
            // returns null, so nothing is cached.
            String shaderPath = obj.getString("fsh");
            if (TextUtils.isEmpty(shaderPath)) {
                return null;
            }
            themeBuilder.append(basePath + File.separator + shaderPath);
            JSONArray textures = obj.optJSONArray("imgs");
            if (null != textures && textures.length() > 0) {
                themeBuilder.append(",");
                themeBuilder.append(textures.length());
                for (int i = 0; i < textures.length(); i++) {
                    themeBuilder.append(",");
                    themeBuilder.append(basePath);
                    themeBuilder.append(File.separator);
                    themeBuilder.append(textures.optString(i));
                }
            }
            String absPath = themeBuilder.toString();
            // Only a successfully built string is cached, under the style name.
            FaceThemeCache.getInstance().putThemeString(styleId, absPath);
            return absPath;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    private void initDefaults() {
        // Style effects use type 4 and id 400.
        this.effectType = 4;
        this.effectId = 400;
    }
}
