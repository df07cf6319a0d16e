package handler;

public class RotateIconHandler {
}
