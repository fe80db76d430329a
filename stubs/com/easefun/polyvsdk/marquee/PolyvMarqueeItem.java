// Stand-in for the Polyv VOD SDK's marquee settings (working stand-in, see PolyvVideoView): the
// text and look of the running copyright line; PolyvMarqueeView shows it.
package com.easefun.polyvsdk.marquee;

public class PolyvMarqueeItem {
    /**
     * This stub's view reads only text, size, color, textAlpha, hasStroke, strokeWidth and
     * strokeColor; the rest have no effect here, unlike the SDK, whose marquee moves by them.
     */
    int style, duration, size, color, textAlpha, interval, lifeTime, tweenTime, strokeWidth, strokeColor, reappearTime, strokeAlpha;
    boolean hasStroke, blurStroke;
    String text;

    public PolyvMarqueeItem setStyle(int style) { this.style = style; return this; }

    public PolyvMarqueeItem setDuration(int duration) { this.duration = duration; return this; }

    public PolyvMarqueeItem setText(String text) { this.text = text; return this; }

    public PolyvMarqueeItem setSize(int size) { this.size = size; return this; }

    public PolyvMarqueeItem setColor(int color) { this.color = color; return this; }

    public PolyvMarqueeItem setTextAlpha(int textAlpha) { this.textAlpha = textAlpha; return this; }

    public PolyvMarqueeItem setInterval(int interval) { this.interval = interval; return this; }

    public PolyvMarqueeItem setLifeTime(int lifeTime) { this.lifeTime = lifeTime; return this; }

    public PolyvMarqueeItem setTweenTime(int tweenTime) { this.tweenTime = tweenTime; return this; }

    public PolyvMarqueeItem setHasStroke(boolean hasStroke) { this.hasStroke = hasStroke; return this; }

    public PolyvMarqueeItem setBlurStroke(boolean blurStroke) { this.blurStroke = blurStroke; return this; }

    public PolyvMarqueeItem setStrokeWidth(int strokeWidth) { this.strokeWidth = strokeWidth; return this; }

    public PolyvMarqueeItem setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; return this; }

    public PolyvMarqueeItem setReappearTime(int reappearTime) { this.reappearTime = reappearTime; return this; }

    public PolyvMarqueeItem setStrokeAlpha(int strokeAlpha) { this.strokeAlpha = strokeAlpha; return this; }
}
