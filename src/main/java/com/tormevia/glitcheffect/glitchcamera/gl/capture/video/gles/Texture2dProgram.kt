/*
 * Compiles one GLES 2.0 program that samples an external-OES texture and draws a textured triangle
 * strip through it, passing a time value to the shader on each draw. The fragment source is built
 * at construction from a fixed helper library, then two shader texts read from raw resources, then
 * a fixed main that calls effect() and then filter(). Those two functions therefore have to come
 * from the resource texts. Construction looks up the attribute and uniform locations once and
 * keeps them in fields, and draw() reuses them on every frame. Every call needs the GL context
 * that built the object to be current, and release() ends the object's use.
 */
package com.tormevia.glitcheffect.glitchcamera.gl.capture.video.gles

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log

import com.tormevia.glitcheffect.glitchcamera.utils.reader.RawReader

import java.nio.FloatBuffer

/**
 * The text of resFilter is placed before that of resGlitch in the fragment source. Since GLSL
 * needs a function declared before use, code from resGlitch can call functions from resFilter, but
 * not the reverse.
 */
class Texture2dProgram(context: Context, resFilter: Int, resGlitch: Int) {
    private var mProgramHandle: Int
    /**
     * Fixed to the external-OES target, which matches the samplerExternalOES declared in the
     * fragment source. createTextureObject sets up its texture on this target, and draw() binds
     * the given id on it.
     */
    private val mTextureTarget: Int  = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
    /**
     * The attribute locations are looked up and checked once in init. draw() then feeds them
     * straight to glEnableVertexAttribArray and glVertexAttribPointer.
     */
    private val maPositionLoc: Int
    private val maTextureCoordLoc: Int
    /**
     * The uniform locations of the two 4x4 matrices are set on every draw() call.
     */
    private val muMVPMatrixLoc: Int
    private val muTexMatrixLoc: Int
    private var muKernelLoc: Int = 0
    /**
     * Holds 0 only until init assigns the location of u_Progress, which draw() fills from
     * progressTimeVideo.
     */
    private var muProgressLoc:Int =0

    init {
        // The #extension line at the start of FRAGMENT_SHADER_EXT must stay first, because GLSL ES
        // accepts extension directives only before other code. FRAGMENT_SHADER_MAIN must come
        // last, because it calls effect() and filter(), which have to be declared earlier by the
        // resource texts.
        mProgramHandle = GlUtil.createProgram(VERTEX_SHADER,
                FRAGMENT_SHADER_EXT
                +RawReader.readTFFromRes(context,resFilter)
                + RawReader.readTFFromRes(context,resGlitch)
                +FRAGMENT_SHADER_MAIN
        )
        // A handle of 0 is treated as a failed compile or link. Throwing here means no instance
        // exists without a program.
        if (mProgramHandle == 0) {
            throw RuntimeException("Unable to create program")
        }

        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition")
        // Only the four names that every draw needs go through checkLocation.
        GlUtil.checkLocation(maPositionLoc, "aPosition")
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord")
        GlUtil.checkLocation(maTextureCoordLoc, "aTextureCoord")
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix")
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix")
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix")
        GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix")
        muKernelLoc = GLES20.glGetUniformLocation(mProgramHandle, "uKernel")
        // This lookup is not checked. If the compiled code never reads u_Progress, the compiler
        // may drop it and the lookup yields -1. GL ES silently ignores glUniform calls at location
        // -1, so draw() still runs and the value is simply unused.
        muProgressLoc = GLES20.glGetUniformLocation(mProgramHandle,"u_Progress")
    }

    /**
     * Deletes the program in the current GL context. No draw() may follow, because the handle
     * becomes -1 and glUseProgram(-1) is a GL error.
     */
    fun release() {
        Log.d(TAG, "deleting program $mProgramHandle")
        GLES20.glDeleteProgram(mProgramHandle)
        mProgramHandle = -1
    }

    /**
     * Creates one texture name, binds it on the external-OES target of the active texture unit and
     * sets its sampling state. It returns the id, which the caller owns, and leaves that texture
     * bound.
     */
    fun createTextureObject(): Int {

        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GlUtil.checkGlError("glGenTextures")

        val texId = textures[0]
        GLES20.glBindTexture(mTextureTarget, texId)
        GlUtil.checkGlError("glBindTexture $texId")

        // External-OES textures have no mipmaps, so only NEAREST or LINEAR are valid minifying
        // filters. Here minification uses NEAREST and magnification uses LINEAR.
        GLES20.glTexParameterf(mTextureTarget, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST.toFloat())
        GLES20.glTexParameterf(mTextureTarget, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR.toFloat())
        // Clamp-to-edge is the wrap mode external textures accept. Coordinates outside 0..1 then
        // repeat the edge texel instead of wrapping around.
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE)
        GlUtil.checkGlError("glTexParameter")

        return texId
    }


    /**
     * Draws vertexCount vertices, starting at firstVertex, as a triangle strip; for example, 4
     * vertices give the two triangles of a rectangle. Strides are in bytes, as GL expects.
     * vertexBuffer supplies coordsPerVertex floats per vertex, while texBuffer always supplies 2.
     * Each matrix is read as 16 column-major floats from offset 0. The call leaves no program,
     * texture or attribute array enabled afterwards.
     */
    fun draw(
        mvpMatrix: FloatArray, vertexBuffer: FloatBuffer, firstVertex: Int,
        vertexCount: Int, coordsPerVertex: Int, vertexStride: Int,
        texMatrix: FloatArray, texBuffer: FloatBuffer, textureId: Int, texStride: Int,progressTimeVideo: Float
    ) {
        GlUtil.checkGlError("draw start")
        // The program must be current before the glUniform calls below, since uniforms are written
        // to the program in use.
        GLES20.glUseProgram(mProgramHandle)
        GlUtil.checkGlError("glUseProgram")

        // Bind the external texture to unit 0.

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // u_Texture is never set from Kotlin, so it keeps its default value 0, which is texture
        // unit 0. That is why GL_TEXTURE0 is selected before binding; binding on another unit
        // would leave the sampler reading whatever sits on unit 0.
        GLES20.glBindTexture(mTextureTarget, textureId)

        // Load the program-specific parameters.
        GLES20.glUniform1f(muProgressLoc,progressTimeVideo)
        // GLES 2.0 accepts only transpose=false, so both matrices must already be column-major.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        // Only two floats per vertex feed aTextureCoord, which is a vec4, so GL fills z=0 and w=1.
        // The translation column of texMatrix therefore applies. For example, a matrix that flips
        // y maps (u,v) to (u,1-v) before v_TexCoord is formed.
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(maPositionLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // Connect vertexBuffer to "aPosition".
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex,
                GLES20.GL_FLOAT, false, vertexStride, vertexBuffer)
        // With coordsPerVertex = 2, GL fills z=0 and w=1, so the vertex shader computes uMVPMatrix
        // * (x, y, 0, 1). With 3, only w is filled.
        GlUtil.checkGlError("glVertexAttribPointer")

        // Enable the "aTextureCoord" vertex attribute.
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // Connect texBuffer to "aTextureCoord".
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2,
                GLES20.GL_FLOAT, false, texStride, texBuffer)
        GlUtil.checkGlError("glVertexAttribPointer")

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount)
        GlUtil.checkGlError("glDrawArrays")

        // Done -- disable vertex array, texture, and program.
        GLES20.glDisableVertexAttribArray(maPositionLoc)
        // Both arrays are disabled so that a later draw using these attribute indices does not
        // read from these client buffers.
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc)
        GLES20.glBindTexture(mTextureTarget, 0)
        // Unbinding the texture and the program hands the context back in a neutral state to other
        // drawing code that shares it.
        GLES20.glUseProgram(0)
    }

    /**
     * These sources are joined in init. The fragment library defines only helpers and no main, so
     * it compiles only together with FRAGMENT_SHADER_MAIN and the two resource texts. Several
     * helpers read v_TexCoord directly rather than taking a coordinate. Their gradients therefore
     * follow the transformed texture coordinate, not the screen position, and they give the same
     * value wherever the resource code calls them.
     */
    companion object {
        /**
         * The six-colour mixGradientColor uses the direction cos 90° and sin 90°, which is about
         * (0,1), so t is roughly v_TexCoord.y. For example, t = 0.4 falls between stops 0.32 and
         * 0.48, so tLocal = 0.5 and the result is halfway between color2 and color3. Values below
         * 0, or at or above 1, give color6. mixGradientColorRadial maps 0..1 to -1..1, so the
         * centre has distance 0 and a corner about 1.41. Pixels within 0.5 of the centre get
         * color1, pixels beyond 1 get color2, and pixels in between follow smoothstep.
         */
        private var TAG = GlUtil.TAG
        /**
         * Passes the position through uMVPMatrix. It hands the fragment stage v_TexCoord, the xy
         * of uTexMatrix * aTextureCoord, which is the only varying the fragment source reads.
         */
        private var VERTEX_SHADER =
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 v_TexCoord;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * aPosition;\n" +
                        "    v_TexCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                        "}\n"

        /**
         * Worked example of RGBToHSL(1,0,0): fmax is 1, fmin is 0 and delta is 1, so lightness is
         * 0.5. Because lightness is not below 0.5, saturation is 1/(2-1) = 1. deltaG and deltaB
         * are both 1/6 + 0.5 = 0.667, and red is the maximum, so hue = 0.667 - 0.667 = 0. Hue
         * stays within 0..1, and HSLToRGB undoes this. Burn returns blend at 0 and dodge returns
         * blend at 1, which avoids dividing by zero. Each three-argument blend mixes its result
         * back with base by opacity: opacity 1 gives the pure blend and 0 gives base.
         */
        private var FRAGMENT_SHADER_EXT = "#extension GL_OES_EGL_image_external : require\n" +
                "precision highp float;\n" +
                "\n" +
                "const float DEG_TO_RAD = 3.141592653589793 / 180.0;\n" +
                "float PHI = 1.61803398874989484820459 * 00001.0; // Golden Ratio\n" +
                "float PI  = 3.14159265358979323846264 * 00000.1; // PI\n" +
                "float SQ2 = 1.41421356237309504880169 * 10000.0; // Square Root of Two\n" +
                "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                "vec4 blackColor = vec4(0.0,0.0,.0,1.0);\n" +
                "\n" +
                "const  vec4 kRGBToYPrime = vec4 (0.299, 0.587, 0.114, 0.0);\n" +
                "const  vec4 kRGBToI = vec4 (0.595716, -0.274453, -0.321263, 0.0);\n" +
                "const  vec4 kRGBToQ = vec4 (0.211456, -0.522591, 0.31135, 0.0);\n" +
                "const  vec4 kYIQToR = vec4 (1.0, 0.9563, 0.6210, 0.0);\n" +
                "const  vec4 kYIQToG = vec4 (1.0, -0.2721, -0.6474, 0.0);\n" +
                "const  vec4 kYIQToB = vec4 (1.0, -1.1070, 1.7046, 0.0);\n" +
                "const  vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n" +
                "\n" +
                "const vec4 black = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                "const vec2 boundMin = vec2(0.0, 0.0);\n" +
                "const vec2 boundMax = vec2(1.0, 1.0);\n" +
                "\n" +
                "uniform float u_Progress;\n" +
                "uniform samplerExternalOES u_Texture;\n" +
                "varying vec2 v_TexCoord;\n" +
                "\n" +
                "vec4 getColor(vec2 uv){\n" +
                "    return texture2D(u_Texture, uv);\n" +
                "}\n" +
                "float RGBToL(vec3 color){\n" +
                "    float fmin=min(min(color.r,color.g),color.b);\n" +
                "    float fmax=max(max(color.r,color.g),color.b);\n" +
                "    return (fmax+fmin)/2.0;\n" +
                "}\n" +
                "\n" +
                "vec3 RGBToHSL(vec3 color){\n" +
                "    vec3 hsl=vec3(0.,0.,0.);\n" +
                "    float fmin=min(min(color.r,color.g),color.b);\n" +
                "    float fmax=max(max(color.r,color.g),color.b);\n" +
                "    float delta=fmax-fmin;\n" +
                "    hsl.z=(fmax+fmin)/2.0;// luminance\n" +
                "    if(delta==0.0){\n" +
                "        hsl.x=0.0;\n" +
                "        hsl.y=0.0;\n" +
                "    }else{\n" +
                "        if(hsl.z<0.5){\n" +
                "            hsl.y=delta/(fmax+fmin);\n" +
                "        }else{\n" +
                "            hsl.y=delta/(2.0-fmax-fmin);\n" +
                "        }\n" +
                "        float deltaR=(((fmax - color.r) / 6.0) + (delta / 2.0)) / delta;\n" +
                "        float deltaG=(((fmax - color.g) / 6.0) + (delta / 2.0)) / delta;\n" +
                "        float deltaB=(((fmax - color.b) / 6.0) + (delta / 2.0)) / delta;\n" +
                "        if(color.r==fmax) hsl.x=deltaB-deltaG;\n" +
                "        else if(color.g==fmax) hsl.x=(1.0/3.0)+deltaR-deltaB;\n" +
                "        else if(color.b==fmax) hsl.x=(2.0/3.0)+deltaG -deltaR;\n" +
                "        if(hsl.x<0.0) hsl.x+=1.0;\n" +
                "        else if(hsl.x>1.0) hsl.x-=1.0;\n" +
                "    }\n" +
                "    return hsl;\n" +
                "}\n" +
                "\n" +
                "float HueToRGB(float f1,float f2,float hue){\n" +
                "    if(hue<0.0) hue+=1.0;\n" +
                "    else if(hue>1.0) hue-=1.0;\n" +
                "    float res;\n" +
                "    if((6.0*hue)<1.0) res=f1+(f2-f1)*6.0*hue;\n" +
                "    else if((2.0*hue)<1.0) res=f2;\n" +
                "    else if((3.0*hue)<2.0) res = f1 + (f2 - f1) * ((2.0 / 3.0) - hue) * 6.0;\n" +
                "    else res = f1;\n" +
                "    return res;\n" +
                "}\n" +
                "\n" +
                "vec3 HSLToRGB(vec3 hsl){\n" +
                "    vec3 rgb;\n" +
                "    if (hsl.y == 0.0)\n" +
                "    rgb = vec3(hsl.z); // Luminance\n" +
                "    else{\n" +
                "        float f2;\n" +
                "        if (hsl.z < 0.5) f2 = hsl.z * (1.0 + hsl.y);\n" +
                "        else f2 = (hsl.z + hsl.y) - (hsl.y * hsl.z);\n" +
                "        float f1 = 2.0 * hsl.z - f2;\n" +
                "        rgb.r = HueToRGB(f1, f2, hsl.x + (1.0/3.0));\n" +
                "        rgb.g = HueToRGB(f1, f2, hsl.x);\n" +
                "        rgb.b= HueToRGB(f1, f2, hsl.x - (1.0/3.0));\n" +
                "    }\n" +
                "    return rgb;\n" +
                "}\n" +
                "\n" +
                "vec3 colorBalance(vec3 base,vec3 color){\n" +
                "    base.r*=color.r;\n" +
                "    base.g*=color.g;\n" +
                "    base.b*=color.b;\n" +
                "    return base;\n" +
                "}\n" +
                "\n" +
                "vec3 exposure(vec3 color, float e){\n" +
                "    return (color * pow(2.0, e));\n" +
                "}\n" +
                "\n" +
                "//color burn\n" +
                "float blendColorBurn(float base, float blend) {\n" +
                "    return (blend==0.0)?blend:max((1.0-((1.0-base)/blend)),0.0);\n" +
                "}\n" +
                "\n" +
                "vec3 blendColorBurn(vec3 base, vec3 blend) {\n" +
                "    return vec3(blendColorBurn(base.r,blend.r),blendColorBurn(base.g,blend.g),blendColorBurn(base.b,blend.b));\n" +
                "}\n" +
                "\n" +
                "vec3 blendColorBurn(vec3 base, vec3 blend, float opacity) {\n" +
                "    return (blendColorBurn(base, blend) * opacity + base * (1.0 - opacity));\n" +
                "}\n" +
                "\n" +
                "//soft light\n" +
                "float blendSoftLight(float base, float blend) {\n" +
                "    return (blend<0.5)?(2.0*base*blend+base*base*(1.0-2.0*blend)):(sqrt(base)*(2.0*blend-1.0)+2.0*base*(1.0-blend));\n" +
                "}\n" +
                "\n" +
                "vec3 blendSoftLight(vec3 base, vec3 blend) {\n" +
                "    return vec3(blendSoftLight(base.r,blend.r),blendSoftLight(base.g,blend.g),blendSoftLight(base.b,blend.b));\n" +
                "}\n" +
                "\n" +
                "vec3 blendSoftLight(vec3 base, vec3 blend, float opacity) {\n" +
                "    return (blendSoftLight(base, blend) * opacity + base * (1.0 - opacity));\n" +
                "}\n" +
                "\n" +
                "vec3 mixGradientColor(vec3 color1, vec3 color2,vec3 color3){\n" +
                "    float step1 = 0.2;\n" +
                "    float step2 = 0.8;\n" +
                "    float step3 = 1.2;\n" +
                "    float dist = length(v_TexCoord);\n" +
                "    vec3 color = mix(color1, color2, smoothstep(step1, step2, dist));\n" +
                "    color = mix(color, color3, smoothstep(step2, step3, dist));\n" +
                "    return color;\n" +
                "}\n" +
                "\n" +
                "vec3 mixGradientColor(vec3 color1, vec3 color2,vec3 color3, vec3 color4){\n" +
                "    float step1 = 0.2;\n" +
                "    float step2 = 0.5;\n" +
                "    float step3 = 0.7;\n" +
                "    float step4 = 1.0;\n" +
                "    float dist = length(v_TexCoord);\n" +
                "    vec3 color = mix(color1, color2, smoothstep(step1, step2, dist));\n" +
                "    color = mix(color, color3, smoothstep(step2, step3, dist));\n" +
                "    color = mix(color, color4, smoothstep(step3, step4, dist));\n" +
                "    return color;\n" +
                "}\n" +
                "\n" +
                "vec3 mixGradientColor(vec3 color1, vec3 color2,vec3 color3,vec3 color4,vec3 color5,vec3 color6){\n" +
                "    float t = dot(v_TexCoord,\n" +
                "    vec2(cos(DEG_TO_RAD*90.0),sin(DEG_TO_RAD*90.0)));\n" +
                "    float stop1=0.0;\n" +
                "    float stop2=0.16;\n" +
                "    float stop3=0.32;\n" +
                "    float stop4=0.48;\n" +
                "    float stop5=0.64;\n" +
                "    float stop6=0.8;\n" +
                "    float stop7=1.0;\n" +
                "    vec3 color;\n" +
                "    if (t < stop1) color = color6;\n" +
                "    else if (t < stop2){\n" +
                "        float tLocal = (t - stop1)/(stop2 - stop1);\n" +
                "        color = mix(color2,color1,tLocal);\n" +
                "    }\n" +
                "    else if (t < stop3){\n" +
                "        float tLocal = (t - stop2)/(stop3 - stop2);\n" +
                "        color = mix(color1,color2,tLocal);\n" +
                "    }\n" +
                "    else if (t < stop4){\n" +
                "        float tLocal = (t - stop3)/(stop4 - stop3);\n" +
                "        color = mix(color2,color3,tLocal);\n" +
                "    } else if (t < stop5){\n" +
                "        float tLocal = (t - stop4)/(stop5 - stop4);\n" +
                "        color = mix(color3,color4,tLocal);\n" +
                "    }else if (t < stop6){\n" +
                "        float tLocal = (t - stop5)/(stop6 - stop5);\n" +
                "        color = mix(color4,color5,tLocal);\n" +
                "    }\n" +
                "    else if (t < stop7){\n" +
                "        float tLocal = (t - stop6)/(stop7 - stop6);\n" +
                "        color = mix(color5,color6,tLocal);\n" +
                "    }\n" +
                "    else\n" +
                "    color = color6;\n" +
                "    return color;\n" +
                "}\n" +
                "vec3 mixGradientColor(vec3 color1, vec3 color2){\n" +
                "    float step1 = 0.5;\n" +
                "    float step2 = 1.0;\n" +
                "    float dist = length(1.0-v_TexCoord);\n" +
                "    vec3 color = mix(color1, color2, smoothstep(step1, step2, dist));\n" +
                "    return color;\n" +
                "}\n" +
                "vec3 gradientColor(vec3 color1, vec3 color2){\n" +
                "    float mixValue = distance(v_TexCoord,vec2(0.,1.));\n" +
                "    vec3 color = mix(color1,color2,mixValue);\n" +
                "    return color;\n" +
                "}\n" +
                "\n" +
                "vec3 mixGradientColorRadial(vec3 color1, vec3 color2){\n" +
                "    vec2 pos_ndc = 2.0 * v_TexCoord.xy - 1.0;\n" +
                "    float dist = length(pos_ndc);\n" +
                "\n" +
                "    float step1 = 0.5;\n" +
                "    float step2 = 1.0;\n" +
                "\n" +
                "    vec4 color = mix(vec4(color1, 1.0), vec4(color2, 1.0), smoothstep(step1, step2, dist));\n" +
                "\n" +
                "    return color.rgb;\n" +
                "}\n" +
                "\n" +
                "// color dodge\n" +
                "float blendColorDodge(float base, float blend) {\n" +
                "    return (blend==1.0)?blend:min(base/(1.0-blend),1.0);\n" +
                "}\n" +
                "\n" +
                "vec3 blendColorDodge(vec3 base, vec3 blend) {\n" +
                "    return vec3(blendColorDodge(base.r,blend.r),blendColorDodge(base.g,blend.g),blendColorDodge(base.b,blend.b));\n" +
                "}\n" +
                "\n" +
                "vec3 blendColorDodge(vec3 base, vec3 blend, float opacity) {\n" +
                "    return (blendColorDodge(base, blend) * opacity + base * (1.0 - opacity));\n" +
                "}\n" +
                "\n" +
                "// black white\n" +
                "vec3 blackWhite(vec3 color){\n" +
                "    float luminance = 0.3 * color.r + 0.59 * color.g + 0.11 * color.b;\n" +
                "    return vec3( luminance,luminance,luminance);\n" +
                "}\n" +
                "\n" +
                "vec3 saturation(vec3 color, float s){\n" +
                "    vec3 result = vec3( dot(color,W));\n" +
                "    return mix(result, color,s);\n" +
                "}\n" +
                "\n" +
                "// blend normal\n" +
                "vec3 blendNormal(vec3 color, vec3 blend, float opacity) {\n" +
                "    vec3 result = blend * opacity + color *(1.0 - opacity);\n" +
                "    return result;\n" +
                "}\n" +
                "\n" +
                "//blend hue\n" +
                "vec3 blendHue(vec3 base, vec3 blend){\n" +
                "    vec3 baseHSL = RGBToHSL(base);\n" +
                "    return HSLToRGB(vec3(RGBToHSL(blend).r, baseHSL.g, baseHSL.b));\n" +
                "}\n" +
                "\n" +
                "\n" +
                "vec2 rotateUV(vec2 uv, float rotation)\n" +
                "{\n" +
                "    float mid = 0.5;\n" +
                "    return vec2(cos(rotation) * (uv.x - mid) + sin(rotation) * (uv.y - mid) + mid, cos(rotation) * (uv.y - mid) - sin(rotation) * (uv.x - mid) + mid);\n" +
                "}\n" +
                "\n" +
                "vec3 hue_(vec4 color, float h){\n" +
                "    vec3 result;\n" +
                "    // Convert to YIQ\n" +
                "    float YPrime = dot (color, kRGBToYPrime);\n" +
                "    float I = dot (color, kRGBToI);\n" +
                "    float Q = dot (color, kRGBToQ);\n" +
                "\n" +
                "    // Calculate the hue and chroma\n" +
                "    float hue = atan (Q, I);\n" +
                "    float chroma = sqrt (I * I + Q * Q);\n" +
                "\n" +
                "    // Make the user's adjustments\n" +
                "    hue += (-h); //why negative rotation?\n" +
                "\n" +
                "    // Convert back to YIQ\n" +
                "    Q = chroma * sin (hue);\n" +
                "    I = chroma * cos (hue);\n" +
                "\n" +
                "    // Convert back to RGB\n" +
                "    vec4 yIQ = vec4 (YPrime, I, Q, 0.0);\n" +
                "    result.r = dot (yIQ, kYIQToR);\n" +
                "    result.g = dot (yIQ, kYIQToG);\n" +
                "    result.b = dot (yIQ, kYIQToB);\n" +
                "    return result;\n" +
                "}\n" +
                "\n" +
                "vec3 brightness_Contrast_Saturation(vec3 color, float b,float c,float s){\n" +
                "    vec3 bcs= (color - 0.5)*c+0.5+b;\n" +
                "    vec3 satu = vec3( dot(bcs,W));\n" +
                "    return mix(satu, bcs,s);\n" +
                "}\n" +
                "\n" +
                "float blendDarken(float base, float blend) {\n" +
                "    return min(blend,base);\n" +
                "}\n" +
                "\n" +
                "vec3 blendDarken(vec3 base, vec3 blend) {\n" +
                "    return vec3(blendDarken(base.r,blend.r),blendDarken(base.g,blend.g),blendDarken(base.b,blend.b));\n" +
                "}\n" +
                "\n" +
                "vec3 blendDarken(vec3 base, vec3 blend, float opacity) {\n" +
                "    return (blendDarken(base, blend) * opacity + base * (1.0 - opacity));\n" +
                "}\n" +
                "\n" +
                "float blendVividLight(float base, float blend) {\n" +
                "    return (blend<0.5)?blendColorBurn(base,(2.0*blend)):blendColorDodge(base,(2.0*(blend-0.5)));\n" +
                "}\n" +
                "\n" +
                "vec3 blendVividLight(vec3 base, vec3 blend) {\n" +
                "    return vec3(blendVividLight(base.r,blend.r),blendVividLight(base.g,blend.g),blendVividLight(base.b,blend.b));\n" +
                "}\n" +
                "\n" +
                "vec3 blendVividLight(vec3 base, vec3 blend, float opacity) {\n" +
                "    return (blendVividLight(base, blend) * opacity + base * (1.0 - opacity));\n" +
                "}\n" +
                "vec3 blendExclusion(vec3 base, vec3 blend) {\n" +
                "    return base+blend-2.0*base*blend;\n" +
                "}\n" +
                "\n" +
                "vec3 blendExclusion(vec3 base, vec3 blend, float opacity) {\n" +
                "    return (blendExclusion(base, blend) * opacity + base * (1.0 - opacity));\n" +
                "}\n" +
                "\n" +
                "float blendSubtract(float base, float blend) {\n" +
                "    return max(base+blend-1.0,0.0);\n" +
                "}\n" +
                "\n" +
                "vec3 blendSubtract(vec3 base, vec3 blend) {\n" +
                "    return max(base+blend-vec3(1.0),vec3(0.0));\n" +
                "}\n" +
                "\n" +
                "vec3 blendSubtract(vec3 base, vec3 blend, float opacity) {\n" +
                "    return (blendSubtract(base, blend) * opacity + base * (1.0 - opacity));\n" +
                "}"

        /**
         * effect() receives v_TexCoord and must return a vec4. filter() then changes only the rgb
         * channels, so alpha comes from effect() untouched. The resource texts therefore have to
         * define effect(vec2) returning vec4 and filter(vec3) returning vec3.
         */
        private var FRAGMENT_SHADER_MAIN =
                "\n" +
                        "void main() {\n" +
                        "    vec4 color = effect(v_TexCoord);\n" +
                        "    color.rgb = filter(color.rgb);\n" +
                        "    gl_FragColor = color;\n" +
                        "}"

    }
}
