/*
 * Holds no settings, and each builder call returns a new, empty style object.
 */
package com.garnolia.ad.view;

/**
 * Look of a TemplateView; the builder gives the default look.
 */
public final class NativeTemplateStyle {

    public static final class NativeTemplateStyleBuilder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
