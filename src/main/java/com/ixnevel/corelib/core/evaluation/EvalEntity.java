package com.ixnevel.corelib.core.evaluation;

/**
 * One evaluation: the text, the core type, where the audio is kept and the rate scale.
 */
public class EvalEntity {

    private final String text;

    private final String type;

    private final String path;

    private final float rateScale;

    public EvalEntity(String text, String type, String path, float rateScale) {
        this.text = text;
        this.type = type;
        this.path = path;
        this.rateScale = rateScale;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public float getRateScale() {
        return rateScale;
    }
}
