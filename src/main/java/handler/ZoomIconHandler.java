package handler;

public class ZoomIconHandler {
}
