// Back camera: the sensor is mounted at 90 degrees, so the frame is turned a quarter clockwise.
vec2 cameraCoord(vec2 uv) {
    return vec2(uv.y, 1.0 - uv.x);
}

void main() {
    vec4 color = effect(v_TexCoord);
    color.rgb = filter(color.rgb);
    gl_FragColor = color;
}
