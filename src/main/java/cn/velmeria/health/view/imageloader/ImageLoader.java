package cn.velmeria.health.view.imageloader; public class ImageLoader {}
