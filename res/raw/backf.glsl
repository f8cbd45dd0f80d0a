precision mediump float;
uniform sampler2D u_texture1;
uniform sampler2D u_texture2;
varying vec2 v_texcoord;
varying vec2 v_texcoord2;

// The back image, shifted by the glass's red and green around mid grey.
void main() {
	vec2 offset = texture2D(u_texture1, v_texcoord2).rg - 0.5;
	gl_FragColor = texture2D(u_texture2, v_texcoord + offset * 0.05);
}
