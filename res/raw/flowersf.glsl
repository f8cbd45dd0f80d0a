precision mediump float;
uniform sampler2D u_texture1;
uniform sampler2D u_texture2;
uniform float u_float;
varying vec2 v_texcoord;
varying vec2 v_texcoord2;

// The flowers image refracted by the glass; u_float is the drops' strength, and a negative
// strength inverts the refraction.
void main() {
	vec2 offset = texture2D(u_texture1, v_texcoord).rg - 0.5;
	gl_FragColor = texture2D(u_texture2, v_texcoord2 + offset * 0.05 * u_float);
}
