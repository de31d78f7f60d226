package com.tormevo.applock.access;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurTransformation  implements Transformation {
    RenderScript renderScript;

    public BlurTransformation(Context ctx) {

        renderScript = RenderScript.create(ctx);
    }

    /**
     * Returns the fixed key "blur".
     */
    @Override
    public String key() {
        return "blur";
    }

    /**
     * Returns a blurred mutable ARGB_8888 copy and recycles source, so callers must not use source
     * afterwards.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        // The copy matches the U8_4 element used by the blur and is mutable, so output can be
        // written back into it.
        Bitmap blurredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(
                renderScript,
                blurredBitmap,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED
        );
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicBlur.setInput(input);

        // Set the blur radius
        scriptIntrinsicBlur.setRadius(20);

        // Start the ScriptIntrinisicBlur
        scriptIntrinsicBlur.forEach(output);

        // Copy the output to the blurred bitmap
        output.copyTo(blurredBitmap);

        source.recycle();

        return blurredBitmap;
    }
}
