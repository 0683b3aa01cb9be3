precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D y_texture;
uniform sampler2D u_texture;
uniform sampler2D v_texture;
void main() {
    float y = texture2D(y_texture, v_texcoord).r;
    float u = texture2D(u_texture, v_texcoord).r - 0.5;
    float v = texture2D(v_texture, v_texcoord).r - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
}
