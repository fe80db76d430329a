/*
 * Holds the drawing record exchanged as JSON: a board size, a version label and an ordered list of
 * path records. Each path gives its time, color values, width, tool name, point list and a point
 * flag. The @SerializedName keys map these fields to the one-letter JSON names shown in the sample
 * below, which Gson reads when converting to or from JSON. All values are plain fields with
 * getters and setters, and DrawingData fills them as steps are added.
 */
package com.sylevel.sketch.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 云端数据记录类
 */


public class DrawingUpload {
    /**
     * s : 423.5619
     * v : v2.0.0
     * b : [{"d":"2017-10-11 11:42:33","c":[138],"w":"16","t":"lineSmooth","p":[[2,2],[20,2],[40,2],[60,4],[80,4],[100,4],[120,4],[140,4],[160,4],[180,4],[200,4],[220,4],[240,4],[260,4],[280,4],[300,4],[320,4],[340,4],[360,4],[380,4],[400,4],[420,4],[440,4],[460,4],[480,4],[500,4],[520,4],[540,4],[560,4],[580,4],[600,4],[620,4],[640,4],[660,4],[680,4],[700,4],[720,4],[740,4],[760,4],[780,4],[800,4],[820,4],[840,4],[850,4]]}]
     */

    @SerializedName("s")
    private String boardSize;
    /**
     * Stored as text; DrawingData writes a fixed label here with every added step.
     */
    @SerializedName("v")
    private String currentVersion;
    /**
     * The list passed to setBoardPath is kept by reference, so later additions to that same list
     * object show up here without another set call.
     */
    @SerializedName("b")
    private List<BoardPathBean> boardPath;

    /**
     * Kept as a String rather than a number; DrawingData fills it from a float through string
     * concatenation.
     */
    public String getBoardSize() {
        return boardSize;
    }

    public void setBoardSize(String boardSize) {
        this.boardSize = boardSize;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public List<BoardPathBean> getBoardPath() {
        return boardPath;
    }

    public void setBoardPath(List<BoardPathBean> boardPath) {
        this.boardPath = boardPath;
    }

    @Override
    public String toString() {
        return "DrawingUpload{" +
                "boardSize='" + boardSize + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", boardPath=" + boardPath +
                '}';
    }

    /**
     * One stroke of the drawing. Each field is null until it is set or read from JSON, and a key
     * missing from the JSON, such as "o" in the sample, leaves its field null.
     */
    public static class BoardPathBean {
        /**
         * 时间
         */
        @SerializedName("d")
        private String date;

        /**
         * 颜色的RGB
         */
        @SerializedName("c")
        private List<Integer> lineColor;

        /**
         * 线宽
         */
        @SerializedName("w")
        private String lineWidth;

        /**
         * 工具
         */
        @SerializedName("t")
        private String toolType;

        /**
         * 线条点集合
         */
        @SerializedName("p")
        private List<List<Float>> linePoints;

        /**
         * 是否是点
         */
        @SerializedName("o")
        private String isPoint;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<Integer> getLineColor() {
            return lineColor;
        }

        public void setLineColor(List<Integer> lineColor) {
            this.lineColor = lineColor;
        }

        public String getLineWidth() {
            return lineWidth;
        }

        public void setLineWidth(String lineWidth) {
            this.lineWidth = lineWidth;
        }

        public String getToolType() {
            return toolType;
        }

        public void setToolType(String toolType) {
            this.toolType = toolType;
        }

        /**
         * Each inner list is one point; in the sample, each point holds two numbers.
         */
        public List<List<Float>> getLinePoints() {
            return linePoints;
        }

        public void setLinePoints(List<List<Float>> linePoints) {
            this.linePoints = linePoints;
        }

        /**
         * The flag is text, not a boolean, so callers have to compare strings.
         */
        public String getIsPoint() {
            return isPoint;
        }

        public void setIsPoint(String isPoint) {
            this.isPoint = isPoint;
        }

        /**
         * Lists are printed through their own toString, so long point lists give long output.
         */
        @Override
        public String toString() {
            return "BoardPathBean{" +
                    "date='" + date + '\'' +
                    ", lineColor=" + lineColor +
                    ", lineWidth='" + lineWidth + '\'' +
                    ", toolType='" + toolType + '\'' +
                    ", linePoints=" + linePoints +
                    ", isPoint=" + isPoint +
                    '}';
        }
    }
}
