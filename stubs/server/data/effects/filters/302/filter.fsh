precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
  vec4 c = texture2D(inputImageTexture, textureCoordinate);
  gl_FragColor = vec4(c.rgb * vec3(1.1, 1.0, 0.85), c.a);
}
