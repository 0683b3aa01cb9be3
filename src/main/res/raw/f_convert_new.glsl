precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D base_texture;
uniform sampler2D s_texture;
uniform sampler2D f_texture;
uniform sampler2D s_zalranoEndTexture;
uniform int nMode;
uniform int nFrame;
uniform int nOutput;
uniform int colorMatrixPass;
uniform mat4 m_colorMatrix;
uniform float opacity1;
uniform int u_mediaLength;
uniform int u_mediaPlayingPosition;
void main() {
    vec4 color = texture2D(base_texture, v_texcoord);
    if (nMode > 100) {
        vec4 skin = texture2D(s_texture, v_texcoord);
        color = mix(color, color * skin, opacity1 > 0.0 ? opacity1 : 1.0);
    }
    if (colorMatrixPass > 0) {
        color = clamp(m_colorMatrix * color, 0.0, 1.0);
    }
    if (nFrame > 0) {
        vec4 frame = texture2D(f_texture, v_texcoord);
        color = mix(color, frame, frame.a);
    }
    if (u_mediaLength > 0 && u_mediaPlayingPosition > u_mediaLength - 1000) {
        vec4 logo = texture2D(s_zalranoEndTexture, v_texcoord);
        color = mix(color, logo, logo.a);
    }
    if (nOutput == 1) {
        float y = 0.299 * color.r + 0.587 * color.g + 0.114 * color.b;
        color = vec4(y, (color.b - y) * 0.565 + 0.5, (color.r - y) * 0.713 + 0.5, 1.0);
    }
    gl_FragColor = vec4(color.rgb, 1.0);
}
