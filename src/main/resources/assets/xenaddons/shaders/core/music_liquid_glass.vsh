#version 150

in vec3 Position;
in vec4 Color;
in vec4 CustomData;
in vec4 Color2;
in vec4 ShaderProperties;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

out vec4 vertexColor;
out vec4 vertexColor2;
out vec4 shaderProperties;
out vec2 screenPos;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vertexColor = Color;
    vertexColor2 = Color2;
    shaderProperties = ShaderProperties;
    screenPos = gl_Position.xy / gl_Position.w * 0.5 + 0.5;
}
