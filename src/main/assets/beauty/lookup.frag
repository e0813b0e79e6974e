// Brightness lift, then the colour lookup of sTexture2 (64x64, a 16^3 table in 4x4 tiles)
// blended in by vivid (0.8 to 1.3).
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;
uniform sampler2D sTexture2;
uniform float vivid;
uniform float brightness;
void main() {
    vec4 color = texture2D(sTexture, textureCoordinate);
    color.rgb = clamp(color.rgb + brightness * 0.15 * (1.0 - color.rgb), 0.0, 1.0);
    mediump float blue = color.b * 15.0;
    mediump vec2 q1 = vec2(floor(blue) - floor(floor(blue) / 4.0) * 4.0, floor(floor(blue) / 4.0));
    mediump vec2 q2 = vec2(ceil(blue) - floor(ceil(blue) / 4.0) * 4.0, floor(ceil(blue) / 4.0));
    highp vec2 rg = 0.5 / 64.0 + (0.25 - 1.0 / 64.0) * color.rg;
    vec4 c1 = texture2D(sTexture2, q1 * 0.25 + rg);
    vec4 c2 = texture2D(sTexture2, q2 * 0.25 + rg);
    vec3 looked = mix(c1, c2, fract(blue)).rgb;
    gl_FragColor = vec4(mix(color.rgb, looked, clamp(vivid - 0.8, 0.0, 1.0) * 2.0), color.a);
}
