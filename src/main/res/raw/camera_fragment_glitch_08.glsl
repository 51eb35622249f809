// VHS 01: tape noise with a tracking line rolling down.
float glitchRand(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}
vec4 effect(vec2 uv) {
    float line = fract(u_Progress * 0.25);
    float near = 1.0 - smoothstep(0.0, 0.04, abs(uv.y - line));
    vec2 p = vec2(uv.x + near * 0.03 * glitchRand(vec2(uv.y, u_Progress)), uv.y);
    vec4 c = getColor(p);
    c.r = getColor(p + vec2(0.006, 0.0)).r;
    float grain = glitchRand(uv * 400.0 + u_Progress) * 0.12;
    return vec4(mix(c.rgb, vec3(grain * 6.0), near * 0.5) + grain - 0.06, c.a);
}
