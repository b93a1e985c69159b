package cn.velmeria.health.entity.doctor;

public class CommentInfo implements java.io.Serializable {
}
