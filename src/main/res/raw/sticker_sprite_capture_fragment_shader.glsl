precision mediump float;
uniform sampler2D u_TextureUnit;

// The captured frame is read back bottom row first, so the sprite is drawn upside down here.
void main() {
    gl_FragColor = texture2D(u_TextureUnit, vec2(gl_PointCoord.x, 1.0 - gl_PointCoord.y));
}
