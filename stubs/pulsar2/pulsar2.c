/*
 * Pulsar 2 device stand-in: not the instrument and not libusb.
 *
 * A shared library preloaded (LD_PRELOAD) in front of libusb-0.1, so that the native part of
 * ch.ntb.usb finds one Pulsar 2 (0x0483:0x1200, configuration 1, interface 0, bulk endpoints 0x81
 * in and 0x01 out) and gets the answers that USBHandler asks for:
 *   request byte 1                              -> the 6-byte product specification;
 *   request byte 30 + 4-byte little-endian row  -> that row's 640 bytes.
 * What the device holds comes from the file named by PULSAR2_DEVICE_FILE, read again at each bus
 * scan: its first 6 bytes are the specification as the device sends it, then the screen rows.
 * No variable or no file: no device on the bus. Bytes the file does not hold: that read times out.
 */
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <usb.h>

#define SPECIFICATION_BYTES 6
#define ROW_BYTES 640
#define REQUEST_SPECIFICATION 1
#define REQUEST_SCREEN_ROW 30
#define READ_ENDPOINT 0x81
#define WRITE_ENDPOINT 0x01

struct usb_dev_handle {
    int configuration;
};

static struct usb_endpoint_descriptor endpoints[] = {
    { USB_DT_ENDPOINT_SIZE, USB_DT_ENDPOINT, READ_ENDPOINT, USB_ENDPOINT_TYPE_BULK, 64, 0, 0, 0, NULL, 0 },
    { USB_DT_ENDPOINT_SIZE, USB_DT_ENDPOINT, WRITE_ENDPOINT, USB_ENDPOINT_TYPE_BULK, 64, 0, 0, 0, NULL, 0 },
};
static struct usb_interface_descriptor altsetting = {
    USB_DT_INTERFACE_SIZE, USB_DT_INTERFACE, 0, 0, 2, USB_CLASS_VENDOR_SPEC, 0, 0, 0, endpoints, NULL, 0
};
static struct usb_interface interface = { &altsetting, 1 };
static struct usb_config_descriptor config = {
    USB_DT_CONFIG_SIZE, USB_DT_CONFIG,
    USB_DT_CONFIG_SIZE + USB_DT_INTERFACE_SIZE + 2 * USB_DT_ENDPOINT_SIZE, 1, 1, 0, 0x80, 50,
    &interface, NULL, 0
};
static struct usb_bus bus = { .dirname = "001", .location = 1 };
static struct usb_device device = {
    .filename = "002", .bus = &bus, .config = &config, .devnum = 2,
    .descriptor = { USB_DT_DEVICE_SIZE, USB_DT_DEVICE, 0x0200, 0, 0, 0, 64, 0x0483, 0x1200, 0x0100, 0, 0, 0, 1 },
};
static usb_dev_handle handle;

static unsigned char *content = NULL;   /* the device file: specification, then screen rows */
static long content_size = 0;
static unsigned char request[5];        /* the last request written, answered by the next read */
static int request_size = 0;
static char *error = "";

static int fail(int code, char *message)
{
    error = message;
    return -code;
}

void usb_init(void)
{
}

int usb_find_busses(void)
{
    return 0;
}

int usb_find_devices(void)
{
    const char *name = getenv("PULSAR2_DEVICE_FILE");
    FILE *file = name ? fopen(name, "rb") : NULL;
    int had_device = bus.devices != NULL;

    free(content);
    content = NULL;
    content_size = 0;
    bus.devices = NULL;
    if (file == NULL)
        return had_device;
    fseek(file, 0, SEEK_END);
    content_size = ftell(file);
    rewind(file);
    content = malloc(content_size + 1);
    content_size = fread(content, 1, content_size, file);
    fclose(file);
    bus.devices = &device;
    return !had_device;
}

struct usb_bus *usb_get_busses(void)
{
    return &bus;
}

usb_dev_handle *usb_open(struct usb_device *dev)
{
    if (dev != &device || bus.devices == NULL) {
        fail(ENODEV, "no such device");
        return NULL;
    }
    handle.configuration = 0;
    request_size = 0;
    return &handle;
}

int usb_close(usb_dev_handle *dev)
{
    return dev == &handle ? 0 : fail(EBADF, "bad handle");
}

int usb_set_configuration(usb_dev_handle *dev, int configuration)
{
    if (configuration != config.bConfigurationValue)
        return fail(EINVAL, "no such configuration");
    dev->configuration = configuration;
    return 0;
}

int usb_claim_interface(usb_dev_handle *dev, int interface)
{
    if (dev->configuration == 0 || interface != altsetting.bInterfaceNumber)
        return fail(EINVAL, "no such interface");
    return 0;
}

int usb_release_interface(usb_dev_handle *dev, int interface)
{
    return interface == altsetting.bInterfaceNumber ? 0 : fail(EINVAL, "no such interface");
}

int usb_reset(usb_dev_handle *dev)
{
    request_size = 0;
    return 0;
}

int usb_bulk_write(usb_dev_handle *dev, int ep, const char *bytes, int size, int timeout)
{
    if (ep != WRITE_ENDPOINT)
        return fail(EINVAL, "no such endpoint");
    request_size = size < (int)sizeof(request) ? size : (int)sizeof(request);
    memcpy(request, bytes, request_size);
    return size;
}

int usb_bulk_read(usb_dev_handle *dev, int ep, char *bytes, int size, int timeout)
{
    unsigned long offset, length;

    if (ep != READ_ENDPOINT)
        return fail(EINVAL, "no such endpoint");
    if (request_size == 1 && request[0] == REQUEST_SPECIFICATION) {
        offset = 0;
        length = SPECIFICATION_BYTES;
    } else if (request_size == 5 && request[0] == REQUEST_SCREEN_ROW) {
        unsigned long row = request[1] | request[2] << 8 | request[3] << 16 | (unsigned long)request[4] << 24;
        offset = SPECIFICATION_BYTES + row * ROW_BYTES;
        length = ROW_BYTES;
    } else {
        return fail(ETIMEDOUT, "timeout: no request to answer");
    }
    request_size = 0;
    if (offset + length > (unsigned long)content_size)
        return fail(ETIMEDOUT, "timeout: the device file ends before this answer");
    if (length > (unsigned long)size)
        length = size;
    memcpy(bytes, content + offset, length);
    return (int)length;
}

char *usb_strerror(void)
{
    return error;
}
