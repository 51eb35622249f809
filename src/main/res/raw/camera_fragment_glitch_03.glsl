// Glitch 03: blocks freeze into flat tiles and swap their channels.
float glitchRand(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}
vec4 effect(vec2 uv) {
    vec2 grid = vec2(12.0, 20.0);
    vec2 block = floor(uv * grid);
    float r = glitchRand(block + floor(u_Progress * 6.0));
    vec4 c = getColor(r > 0.8 ? (block + 0.5) / grid : uv);
    if (r > 0.92) c.rgb = c.gbr;
    return c;
}
