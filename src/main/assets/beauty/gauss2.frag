// Bilateral blur along one axis: Gaussian weights, lowered for samples whose colour differs from
// the centre (distanceNormalizationFactor sets how fast), so edges stay sharp.
precision mediump float;
uniform sampler2D sTexture;
uniform float distanceNormalizationFactor;
varying vec2 blurCoordinates[9];
void main() {
    vec4 centre = texture2D(sTexture, blurCoordinates[4]);
    vec4 sum = centre;
    float total = 1.0;
    for (int i = 0; i < 9; i++) {
        if (i != 4) {
            vec4 neighbour = texture2D(sTexture, blurCoordinates[i]);
            float offset = float(i - 4);
            float weight = exp(-offset * offset / 8.0)
                    * (1.0 - min(distance(centre, neighbour) * distanceNormalizationFactor, 1.0));
            sum += neighbour * weight;
            total += weight;
        }
    }
    gl_FragColor = sum / total;
}
