precision mediump float;
uniform sampler2D u_texture1;
uniform float u_float;
varying vec2 v_texcoord;

// The glow scales colour and alpha together, which keeps them premultiplied.
void main() {
	gl_FragColor = texture2D(u_texture1, v_texcoord) * u_float;
}
