// Glitch 02: random horizontal slices jump sideways.
float glitchRand(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}
vec4 effect(vec2 uv) {
    float r = glitchRand(vec2(floor(uv.y * 24.0), floor(u_Progress * 8.0)));
    float shift = r > 0.75 ? (r - 0.875) * 0.4 : 0.0;
    return getColor(vec2(fract(uv.x + shift), uv.y));
}
