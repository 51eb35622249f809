// Glitch 06: green and magenta split up and down.
vec4 effect(vec2 uv) {
    float o = 0.015 * sin(u_Progress * 4.0);
    vec4 c = getColor(uv);
    return vec4(getColor(uv + vec2(0.0, o)).r, c.g, getColor(uv + vec2(0.0, o)).b, c.a);
}
