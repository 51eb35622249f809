// Front camera: the sensor is mounted at 270 degrees; the renderer mirrors x for the selfie view.
vec2 cameraCoord(vec2 uv) {
    return vec2(1.0 - uv.y, uv.x);
}

void main() {
    vec4 color = effect(v_TexCoord);
    color.rgb = filter(color.rgb);
    gl_FragColor = color;
}
