// Skin smoothing: the blurred picture replaces the original where the two differ little (flat
// skin) and the original stays at edges; filterOpacity is the strength.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform sampler2D sTexture1;
uniform float filterOpacity;
void main() {
    vec4 original = texture2D(sTexture, textureCoordinate);
    vec4 blurred = texture2D(sTexture1, textureCoordinate);
    float difference = length(original.rgb - blurred.rgb);
    float amount = filterOpacity * (1.0 - smoothstep(0.05, 0.25, difference));
    gl_FragColor = vec4(mix(original.rgb, blurred.rgb, amount), original.a);
}
