// VHS 03: a dark bar rolls up and colour bleeds to the right.
vec4 effect(vec2 uv) {
    float bar = smoothstep(0.0, 0.15, abs(fract(uv.y + u_Progress * 0.3) - 0.5));
    vec4 c = getColor(uv);
    vec3 bleed = (getColor(uv - vec2(0.01, 0.0)).rgb + getColor(uv - vec2(0.02, 0.0)).rgb) * 0.5;
    return vec4(mix(c.rgb, vec3(c.g, bleed.g, bleed.b), 0.5) * (0.6 + 0.4 * bar), c.a);
}
