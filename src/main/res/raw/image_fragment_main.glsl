
void main() {
    vec4 color = effect(v_TexCoord);
    color.rgb = filter(color.rgb);
    gl_FragColor = color;
}
