attribute vec4 a_position;
attribute vec2 a_texcoord;
uniform mat4 pmatrix;
uniform mat4 tmatrix;
varying vec2 v_texcoord;
void main() {
    gl_Position = pmatrix * a_position;
    v_texcoord = (tmatrix * vec4(a_texcoord, 0.0, 1.0)).xy;
}
