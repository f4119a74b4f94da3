#version 150

uniform sampler2D Sampler0;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

// The atlas alpha is the distance to the glyph edge, 0.5 on the edge: a smoothstep one screen
// pixel wide around it keeps the edge sharp at any scale.
void main() {
    float distance = texture(Sampler0, texCoord0).a;
    float width = fwidth(distance);
    float coverage = smoothstep(0.5 - width, 0.5 + width, distance);
    if (coverage <= 0.0) discard;
    fragColor = vec4(vertexColor.rgb, vertexColor.a * coverage);
}
