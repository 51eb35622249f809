#extension GL_OES_EGL_image_external : require
precision highp float;

const float DEG_TO_RAD = 3.141592653589793 / 180.0;
float PHI = 1.61803398874989484820459 * 00001.0; // Golden Ratio
float PI  = 3.14159265358979323846264 * 00000.1; // PI
float SQ2 = 1.41421356237309504880169 * 10000.0; // Square Root of Two
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
vec4 blackColor = vec4(0.0,0.0,.0,1.0);

const  vec4 kRGBToYPrime = vec4 (0.299, 0.587, 0.114, 0.0);
const  vec4 kRGBToI = vec4 (0.595716, -0.274453, -0.321263, 0.0);
const  vec4 kRGBToQ = vec4 (0.211456, -0.522591, 0.31135, 0.0);
const  vec4 kYIQToR = vec4 (1.0, 0.9563, 0.6210, 0.0);
const  vec4 kYIQToG = vec4 (1.0, -0.2721, -0.6474, 0.0);
const  vec4 kYIQToB = vec4 (1.0, -1.1070, 1.7046, 0.0);
const  vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);

const vec4 black = vec4(0.0, 0.0, 0.0, 1.0);
const vec2 boundMin = vec2(0.0, 0.0);
const vec2 boundMax = vec2(1.0, 1.0);

uniform float u_Progress;
uniform samplerExternalOES u_Texture;
varying vec2 v_TexCoord;

// camera_fragment_main(_front) turns the sensor frame upright
vec2 cameraCoord(vec2 uv);

vec4 getColor(vec2 uv){
    return texture2D(u_Texture, cameraCoord(uv));
}
float RGBToL(vec3 color){
    float fmin=min(min(color.r,color.g),color.b);
    float fmax=max(max(color.r,color.g),color.b);
    return (fmax+fmin)/2.0;
}

vec3 RGBToHSL(vec3 color){
    vec3 hsl=vec3(0.,0.,0.);
    float fmin=min(min(color.r,color.g),color.b);
    float fmax=max(max(color.r,color.g),color.b);
    float delta=fmax-fmin;
    hsl.z=(fmax+fmin)/2.0;// luminance
    if(delta==0.0){
        hsl.x=0.0;
        hsl.y=0.0;
    }else{
        if(hsl.z<0.5){
            hsl.y=delta/(fmax+fmin);
        }else{
            hsl.y=delta/(2.0-fmax-fmin);
        }
        float deltaR=(((fmax - color.r) / 6.0) + (delta / 2.0)) / delta;
        float deltaG=(((fmax - color.g) / 6.0) + (delta / 2.0)) / delta;
        float deltaB=(((fmax - color.b) / 6.0) + (delta / 2.0)) / delta;
        if(color.r==fmax) hsl.x=deltaB-deltaG;
        else if(color.g==fmax) hsl.x=(1.0/3.0)+deltaR-deltaB;
        else if(color.b==fmax) hsl.x=(2.0/3.0)+deltaG -deltaR;
        if(hsl.x<0.0) hsl.x+=1.0;
        else if(hsl.x>1.0) hsl.x-=1.0;
    }
    return hsl;
}

float HueToRGB(float f1,float f2,float hue){
    if(hue<0.0) hue+=1.0;
    else if(hue>1.0) hue-=1.0;
    float res;
    if((6.0*hue)<1.0) res=f1+(f2-f1)*6.0*hue;
    else if((2.0*hue)<1.0) res=f2;
    else if((3.0*hue)<2.0) res = f1 + (f2 - f1) * ((2.0 / 3.0) - hue) * 6.0;
    else res = f1;
    return res;
}

vec3 HSLToRGB(vec3 hsl){
    vec3 rgb;
    if (hsl.y == 0.0)
    rgb = vec3(hsl.z); // Luminance
    else{
        float f2;
        if (hsl.z < 0.5) f2 = hsl.z * (1.0 + hsl.y);
        else f2 = (hsl.z + hsl.y) - (hsl.y * hsl.z);
        float f1 = 2.0 * hsl.z - f2;
        rgb.r = HueToRGB(f1, f2, hsl.x + (1.0/3.0));
        rgb.g = HueToRGB(f1, f2, hsl.x);
        rgb.b= HueToRGB(f1, f2, hsl.x - (1.0/3.0));
    }
    return rgb;
}

vec3 colorBalance(vec3 base,vec3 color){
    base.r*=color.r;
    base.g*=color.g;
    base.b*=color.b;
    return base;
}

vec3 exposure(vec3 color, float e){
    return (color * pow(2.0, e));
}

//color burn
float blendColorBurn(float base, float blend) {
    return (blend==0.0)?blend:max((1.0-((1.0-base)/blend)),0.0);
}

vec3 blendColorBurn(vec3 base, vec3 blend) {
    return vec3(blendColorBurn(base.r,blend.r),blendColorBurn(base.g,blend.g),blendColorBurn(base.b,blend.b));
}

vec3 blendColorBurn(vec3 base, vec3 blend, float opacity) {
    return (blendColorBurn(base, blend) * opacity + base * (1.0 - opacity));
}

//soft light
float blendSoftLight(float base, float blend) {
    return (blend<0.5)?(2.0*base*blend+base*base*(1.0-2.0*blend)):(sqrt(base)*(2.0*blend-1.0)+2.0*base*(1.0-blend));
}

vec3 blendSoftLight(vec3 base, vec3 blend) {
    return vec3(blendSoftLight(base.r,blend.r),blendSoftLight(base.g,blend.g),blendSoftLight(base.b,blend.b));
}

vec3 blendSoftLight(vec3 base, vec3 blend, float opacity) {
    return (blendSoftLight(base, blend) * opacity + base * (1.0 - opacity));
}

vec3 mixGradientColor(vec3 color1, vec3 color2,vec3 color3){
    float step1 = 0.2;
    float step2 = 0.8;
    float step3 = 1.2;
    float dist = length(v_TexCoord);
    vec3 color = mix(color1, color2, smoothstep(step1, step2, dist));
    color = mix(color, color3, smoothstep(step2, step3, dist));
    return color;
}

vec3 mixGradientColor(vec3 color1, vec3 color2,vec3 color3, vec3 color4){
    float step1 = 0.2;
    float step2 = 0.5;
    float step3 = 0.7;
    float step4 = 1.0;
    float dist = length(v_TexCoord);
    vec3 color = mix(color1, color2, smoothstep(step1, step2, dist));
    color = mix(color, color3, smoothstep(step2, step3, dist));
    color = mix(color, color4, smoothstep(step3, step4, dist));
    return color;
}

vec3 mixGradientColor(vec3 color1, vec3 color2,vec3 color3,vec3 color4,vec3 color5,vec3 color6){
    float t = dot(v_TexCoord,
    vec2(cos(DEG_TO_RAD*90.0),sin(DEG_TO_RAD*90.0)));
    float stop1=0.0;
    float stop2=0.16;
    float stop3=0.32;
    float stop4=0.48;
    float stop5=0.64;
    float stop6=0.8;
    float stop7=1.0;
    vec3 color;
    if (t < stop1) color = color6;
    else if (t < stop2){
        float tLocal = (t - stop1)/(stop2 - stop1);
        color = mix(color2,color1,tLocal);
    }
    else if (t < stop3){
        float tLocal = (t - stop2)/(stop3 - stop2);
        color = mix(color1,color2,tLocal);
    }
    else if (t < stop4){
        float tLocal = (t - stop3)/(stop4 - stop3);
        color = mix(color2,color3,tLocal);
    } else if (t < stop5){
        float tLocal = (t - stop4)/(stop5 - stop4);
        color = mix(color3,color4,tLocal);
    }else if (t < stop6){
        float tLocal = (t - stop5)/(stop6 - stop5);
        color = mix(color4,color5,tLocal);
    }
    else if (t < stop7){
        float tLocal = (t - stop6)/(stop7 - stop6);
        color = mix(color5,color6,tLocal);
    }
    else
    color = color6;
    return color;
}
vec3 mixGradientColor(vec3 color1, vec3 color2){
    float step1 = 0.5;
    float step2 = 1.0;
    float dist = length(1.0-v_TexCoord);
    vec3 color = mix(color1, color2, smoothstep(step1, step2, dist));
    return color;
}
vec3 gradientColor(vec3 color1, vec3 color2){
    float mixValue = distance(v_TexCoord,vec2(0.,1.));
    vec3 color = mix(color1,color2,mixValue);
    return color;
}

vec3 mixGradientColorRadial(vec3 color1, vec3 color2){
    vec2 pos_ndc = 2.0 * v_TexCoord.xy - 1.0;
    float dist = length(pos_ndc);

    float step1 = 0.5;
    float step2 = 1.0;

    vec4 color = mix(vec4(color1, 1.0), vec4(color2, 1.0), smoothstep(step1, step2, dist));

    return color.rgb;
}

// color dodge
float blendColorDodge(float base, float blend) {
    return (blend==1.0)?blend:min(base/(1.0-blend),1.0);
}

vec3 blendColorDodge(vec3 base, vec3 blend) {
    return vec3(blendColorDodge(base.r,blend.r),blendColorDodge(base.g,blend.g),blendColorDodge(base.b,blend.b));
}

vec3 blendColorDodge(vec3 base, vec3 blend, float opacity) {
    return (blendColorDodge(base, blend) * opacity + base * (1.0 - opacity));
}

// black white
vec3 blackWhite(vec3 color){
    float luminance = 0.3 * color.r + 0.59 * color.g + 0.11 * color.b;
    return vec3( luminance,luminance,luminance);
}

vec3 saturation(vec3 color, float s){
    vec3 result = vec3( dot(color,W));
    return mix(result, color,s);
}

// blend normal
vec3 blendNormal(vec3 color, vec3 blend, float opacity) {
    vec3 result = blend * opacity + color *(1.0 - opacity);
    return result;
}

//blend hue
vec3 blendHue(vec3 base, vec3 blend){
    vec3 baseHSL = RGBToHSL(base);
    return HSLToRGB(vec3(RGBToHSL(blend).r, baseHSL.g, baseHSL.b));
}


vec2 rotateUV(vec2 uv, float rotation)
{
    float mid = 0.5;
    return vec2(cos(rotation) * (uv.x - mid) + sin(rotation) * (uv.y - mid) + mid, cos(rotation) * (uv.y - mid) - sin(rotation) * (uv.x - mid) + mid);
}

vec3 hue_(vec4 color, float h){
    vec3 result;
    // Convert to YIQ
    float YPrime = dot (color, kRGBToYPrime);
    float I = dot (color, kRGBToI);
    float Q = dot (color, kRGBToQ);

    // Calculate the hue and chroma
    float hue = atan (Q, I);
    float chroma = sqrt (I * I + Q * Q);

    // Make the user's adjustments
    hue += (-h); //why negative rotation?

    // Convert back to YIQ
    Q = chroma * sin (hue);
    I = chroma * cos (hue);

    // Convert back to RGB
    vec4 yIQ = vec4 (YPrime, I, Q, 0.0);
    result.r = dot (yIQ, kYIQToR);
    result.g = dot (yIQ, kYIQToG);
    result.b = dot (yIQ, kYIQToB);
    return result;
}

vec3 brightness_Contrast_Saturation(vec3 color, float b,float c,float s){
    vec3 bcs= (color - 0.5)*c+0.5+b;
    vec3 satu = vec3( dot(bcs,W));
    return mix(satu, bcs,s);
}

float blendDarken(float base, float blend) {
    return min(blend,base);
}

vec3 blendDarken(vec3 base, vec3 blend) {
    return vec3(blendDarken(base.r,blend.r),blendDarken(base.g,blend.g),blendDarken(base.b,blend.b));
}

vec3 blendDarken(vec3 base, vec3 blend, float opacity) {
    return (blendDarken(base, blend) * opacity + base * (1.0 - opacity));
}

float blendVividLight(float base, float blend) {
    return (blend<0.5)?blendColorBurn(base,(2.0*blend)):blendColorDodge(base,(2.0*(blend-0.5)));
}

vec3 blendVividLight(vec3 base, vec3 blend) {
    return vec3(blendVividLight(base.r,blend.r),blendVividLight(base.g,blend.g),blendVividLight(base.b,blend.b));
}

vec3 blendVividLight(vec3 base, vec3 blend, float opacity) {
    return (blendVividLight(base, blend) * opacity + base * (1.0 - opacity));
}
vec3 blendExclusion(vec3 base, vec3 blend) {
    return base+blend-2.0*base*blend;
}

vec3 blendExclusion(vec3 base, vec3 blend, float opacity) {
    return (blendExclusion(base, blend) * opacity + base * (1.0 - opacity));
}

float blendSubtract(float base, float blend) {
    return max(base+blend-1.0,0.0);
}

vec3 blendSubtract(vec3 base, vec3 blend) {
    return max(base+blend-vec3(1.0),vec3(0.0));
}

vec3 blendSubtract(vec3 base, vec3 blend, float opacity) {
    return (blendSubtract(base, blend) * opacity + base * (1.0 - opacity));
}
