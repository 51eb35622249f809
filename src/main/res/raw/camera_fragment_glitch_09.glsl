// VHS 02: the frame jitters, colours wash out and grain crawls.
float glitchRand(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}
vec4 effect(vec2 uv) {
    float t = floor(u_Progress * 12.0);
    vec2 jitter = vec2(glitchRand(vec2(t, 2.0)) - 0.5, glitchRand(vec2(t, 3.0)) - 0.5) * 0.01;
    vec4 c = getColor(uv + jitter);
    vec3 washed = mix(vec3(dot(c.rgb, W)), c.rgb, 0.6);
    float grain = (glitchRand(uv * 300.0 + t) - 0.5) * 0.15;
    return vec4(washed + grain, c.a);
}
