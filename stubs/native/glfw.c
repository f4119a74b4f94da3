/*
 * Stand-in for the GLFW library (the window and input device, not served here): LWJGL binds every
 * GLFW function at start, so each is exported; without a window most do nothing and return 0.
 * Keys, mouse buttons, the cursor and input modes hold the state the stand-in game sets through
 * xenhost_glfw_set_key and xenhost_glfw_set_button, so polling modules see the presses.
 * glfwMakeContextCurrent makes a real OpenGL 3.3 core context current on Mesa's surfaceless EGL
 * (software rendering, no display), so code that draws with OpenGL, such as NanoVG, runs.
 */
#include <string.h>
#include <EGL/egl.h>
#include <EGL/eglext.h>

#define KEYS 512
#define BUTTONS 8

static int key_state[KEYS];
static int button_state[BUTTONS];
static double cursor_x;
static double cursor_y;
static int input_modes[16];

void xenhost_glfw_set_key(int key, int action) {
    if (key >= 0 && key < KEYS) key_state[key] = action;
}

void xenhost_glfw_set_button(int button, int action) {
    if (button >= 0 && button < BUTTONS) button_state[button] = action;
}

int glfwInit(void) {
    return 1;
}

int glfwGetKey(void *window, int key) {
    return key >= 0 && key < KEYS ? key_state[key] : 0;
}

int glfwGetMouseButton(void *window, int button) {
    return button >= 0 && button < BUTTONS ? button_state[button] : 0;
}

void glfwGetCursorPos(void *window, double *x, double *y) {
    if (x) *x = cursor_x;
    if (y) *y = cursor_y;
}

void glfwSetCursorPos(void *window, double x, double y) {
    cursor_x = x;
    cursor_y = y;
}

/* Modes are 0x33001 to 0x33008 (cursor, sticky keys, ...); the cursor starts NORMAL. */
int glfwGetInputMode(void *window, int mode) {
    int i = mode & 0xF;
    if (input_modes[i] == 0 && mode == 0x33001) return 0x34001;
    return input_modes[i];
}

void glfwSetInputMode(void *window, int mode, int value) {
    input_modes[mode & 0xF] = value;
}

long long glfwCreateCursor(void) {
    return 0;
}

long long glfwCreateStandardCursor(void) {
    return 0;
}

long long glfwCreateWindow(void) {
    return 0;
}

long long glfwDefaultWindowHints(void) {
    return 0;
}

long long glfwDestroyCursor(void) {
    return 0;
}

long long glfwDestroyWindow(void) {
    return 0;
}

long long glfwExtensionSupported(void) {
    return 0;
}

long long glfwFocusWindow(void) {
    return 0;
}

long long glfwGetClipboardString(void) {
    return 0;
}

static EGLContext context;

long long glfwGetCurrentContext(void) {
    return context ? 1 : 0;
}

long long glfwGetError(void) {
    return 0;
}

long long glfwGetFramebufferSize(void) {
    return 0;
}

long long glfwGetGamepadName(void) {
    return 0;
}

long long glfwGetGamepadState(void) {
    return 0;
}

long long glfwGetGammaRamp(void) {
    return 0;
}

long long glfwGetJoystickAxes(void) {
    return 0;
}

long long glfwGetJoystickButtons(void) {
    return 0;
}

long long glfwGetJoystickGUID(void) {
    return 0;
}

long long glfwGetJoystickHats(void) {
    return 0;
}

long long glfwGetJoystickName(void) {
    return 0;
}

long long glfwGetJoystickUserPointer(void) {
    return 0;
}

long long glfwGetKeyName(void) {
    return 0;
}

long long glfwGetKeyScancode(void) {
    return 0;
}

long long glfwGetMonitorContentScale(void) {
    return 0;
}

long long glfwGetMonitorName(void) {
    return 0;
}

long long glfwGetMonitorPhysicalSize(void) {
    return 0;
}

long long glfwGetMonitorPos(void) {
    return 0;
}

long long glfwGetMonitorUserPointer(void) {
    return 0;
}

long long glfwGetMonitorWorkarea(void) {
    return 0;
}

long long glfwGetMonitors(void) {
    return 0;
}

long long glfwGetPlatform(void) {
    return 0;
}

long long glfwGetPreeditCandidate(void) {
    return 0;
}

long long glfwGetPreeditCursorRectangle(void) {
    return 0;
}

long long glfwGetPrimaryMonitor(void) {
    return 0;
}

void *glfwGetProcAddress(const char *name) {
    return (void *) eglGetProcAddress(name);
}

long long glfwGetTime(void) {
    return 0;
}

long long glfwGetTimerFrequency(void) {
    return 0;
}

long long glfwGetTimerValue(void) {
    return 0;
}

long long glfwGetVersion(void) {
    return 0;
}

long long glfwGetVersionString(void) {
    return 0;
}

long long glfwGetVideoMode(void) {
    return 0;
}

long long glfwGetVideoModes(void) {
    return 0;
}

long long glfwGetWindowAttrib(void) {
    return 0;
}

long long glfwGetWindowContentScale(void) {
    return 0;
}

long long glfwGetWindowFrameSize(void) {
    return 0;
}

long long glfwGetWindowMonitor(void) {
    return 0;
}

long long glfwGetWindowOpacity(void) {
    return 0;
}

long long glfwGetWindowPos(void) {
    return 0;
}

long long glfwGetWindowSize(void) {
    return 0;
}

long long glfwGetWindowTitle(void) {
    return 0;
}

long long glfwGetWindowUserPointer(void) {
    return 0;
}

long long glfwHideWindow(void) {
    return 0;
}

long long glfwIconifyWindow(void) {
    return 0;
}

long long glfwInitAllocator(void) {
    return 0;
}

long long glfwInitHint(void) {
    return 0;
}

long long glfwJoystickIsGamepad(void) {
    return 0;
}

long long glfwJoystickPresent(void) {
    return 0;
}

void glfwMakeContextCurrent(void *window) {
    PFNEGLGETPLATFORMDISPLAYEXTPROC platformDisplay = (PFNEGLGETPLATFORMDISPLAYEXTPROC) eglGetProcAddress("eglGetPlatformDisplayEXT");
    EGLDisplay display = platformDisplay ? platformDisplay(EGL_PLATFORM_SURFACELESS_MESA, EGL_DEFAULT_DISPLAY, NULL) : EGL_NO_DISPLAY;
    EGLint configAttributes[] = {EGL_RENDERABLE_TYPE, EGL_OPENGL_BIT, EGL_NONE};
    EGLint contextAttributes[] = {EGL_CONTEXT_MAJOR_VERSION, 3, EGL_CONTEXT_MINOR_VERSION, 3,
        EGL_CONTEXT_OPENGL_PROFILE_MASK, EGL_CONTEXT_OPENGL_CORE_PROFILE_BIT, EGL_NONE};
    EGLConfig config;
    EGLint count = 0;
    if (context || !window || !eglInitialize(display, NULL, NULL)) return;
    eglChooseConfig(display, configAttributes, &config, 1, &count);
    eglBindAPI(EGL_OPENGL_API);
    context = eglCreateContext(display, count ? config : NULL, EGL_NO_CONTEXT, contextAttributes);
    if (context) eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, context);
}

long long glfwMaximizeWindow(void) {
    return 0;
}

long long glfwPlatformSupported(void) {
    return 0;
}

long long glfwPollEvents(void) {
    return 0;
}

long long glfwPostEmptyEvent(void) {
    return 0;
}

long long glfwRawMouseMotionSupported(void) {
    return 0;
}

long long glfwRequestWindowAttention(void) {
    return 0;
}

long long glfwResetPreeditText(void) {
    return 0;
}

long long glfwRestoreWindow(void) {
    return 0;
}

long long glfwSetCharCallback(void) {
    return 0;
}

long long glfwSetCharModsCallback(void) {
    return 0;
}

long long glfwSetClipboardString(void) {
    return 0;
}

long long glfwSetCursor(void) {
    return 0;
}

long long glfwSetCursorEnterCallback(void) {
    return 0;
}

long long glfwSetCursorPosCallback(void) {
    return 0;
}

long long glfwSetDropCallback(void) {
    return 0;
}

long long glfwSetErrorCallback(void) {
    return 0;
}

long long glfwSetFramebufferSizeCallback(void) {
    return 0;
}

long long glfwSetGamma(void) {
    return 0;
}

long long glfwSetGammaRamp(void) {
    return 0;
}

long long glfwSetIMEStatusCallback(void) {
    return 0;
}

long long glfwSetJoystickCallback(void) {
    return 0;
}

long long glfwSetJoystickUserPointer(void) {
    return 0;
}

long long glfwSetKeyCallback(void) {
    return 0;
}

long long glfwSetMonitorCallback(void) {
    return 0;
}

long long glfwSetMonitorUserPointer(void) {
    return 0;
}

long long glfwSetMouseButtonCallback(void) {
    return 0;
}

long long glfwSetPreeditCallback(void) {
    return 0;
}

long long glfwSetPreeditCandidateCallback(void) {
    return 0;
}

long long glfwSetPreeditCursorRectangle(void) {
    return 0;
}

long long glfwSetScrollCallback(void) {
    return 0;
}

long long glfwSetTime(void) {
    return 0;
}

long long glfwSetWindowAspectRatio(void) {
    return 0;
}

long long glfwSetWindowAttrib(void) {
    return 0;
}

long long glfwSetWindowCloseCallback(void) {
    return 0;
}

long long glfwSetWindowContentScaleCallback(void) {
    return 0;
}

long long glfwSetWindowFocusCallback(void) {
    return 0;
}

long long glfwSetWindowIcon(void) {
    return 0;
}

long long glfwSetWindowIconifyCallback(void) {
    return 0;
}

long long glfwSetWindowMaximizeCallback(void) {
    return 0;
}

long long glfwSetWindowMonitor(void) {
    return 0;
}

long long glfwSetWindowOpacity(void) {
    return 0;
}

long long glfwSetWindowPos(void) {
    return 0;
}

long long glfwSetWindowPosCallback(void) {
    return 0;
}

long long glfwSetWindowRefreshCallback(void) {
    return 0;
}

long long glfwSetWindowShouldClose(void) {
    return 0;
}

long long glfwSetWindowSize(void) {
    return 0;
}

long long glfwSetWindowSizeCallback(void) {
    return 0;
}

long long glfwSetWindowSizeLimits(void) {
    return 0;
}

long long glfwSetWindowTitle(void) {
    return 0;
}

long long glfwSetWindowUserPointer(void) {
    return 0;
}

long long glfwShowWindow(void) {
    return 0;
}

long long glfwSwapBuffers(void) {
    return 0;
}

long long glfwSwapInterval(void) {
    return 0;
}

long long glfwTerminate(void) {
    return 0;
}

long long glfwUpdateGamepadMappings(void) {
    return 0;
}

long long glfwWaitEvents(void) {
    return 0;
}

long long glfwWaitEventsTimeout(void) {
    return 0;
}

long long glfwWindowHint(void) {
    return 0;
}

long long glfwWindowHintString(void) {
    return 0;
}

long long glfwWindowShouldClose(void) {
    return 0;
}
