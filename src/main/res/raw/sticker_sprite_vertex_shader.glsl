uniform mat4 u_Matrix;
attribute vec4 a_Position;
attribute float a_Size;

void main() {
    gl_Position = u_Matrix * a_Position;
    gl_PointSize = a_Size;
}
