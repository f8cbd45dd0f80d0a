attribute vec4 a_position;
attribute vec2 a_texcoord;
attribute vec2 a_texcoord2;
varying vec2 v_texcoord;
varying vec2 v_texcoord2;

void main() {
	v_texcoord = a_texcoord;
	v_texcoord2 = a_texcoord2;
	gl_Position = a_position;
}
