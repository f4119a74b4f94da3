#version 150

uniform sampler2D Sampler0;

in vec4 vertexColor;
in vec4 vertexColor2;
in vec4 shaderProperties;
in vec2 screenPos;

out vec4 fragColor;

// shaderProperties: x blur radius in texels, y refraction, z saturation, w glow.
void main() {
    vec2 texel = 1.0 / vec2(textureSize(Sampler0, 0));
    vec2 offset = (screenPos - 0.5) * shaderProperties.y * 0.02;
    vec4 sum = vec4(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture(Sampler0, screenPos + offset + vec2(x, y) * texel * shaderProperties.x);
        }
    }
    vec3 blurred = sum.rgb / 25.0;
    float grey = dot(blurred, vec3(0.299, 0.587, 0.114));
    vec3 saturated = mix(vec3(grey), blurred, shaderProperties.z);
    vec3 tinted = mix(saturated, vertexColor.rgb, vertexColor.a);
    fragColor = vec4(tinted + vertexColor2.rgb * shaderProperties.w, 1.0);
}
