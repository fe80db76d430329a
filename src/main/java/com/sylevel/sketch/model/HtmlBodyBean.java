package com.sylevel.sketch.model;

import java.io.Serializable;

/**
 * Page data handed to the board; its activity part travels with the upload result.
 */
public class HtmlBodyBean {

    /**
     * The activity a drawing is published for, passed as the "activ" extra.
     */
    public static class Activ implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
