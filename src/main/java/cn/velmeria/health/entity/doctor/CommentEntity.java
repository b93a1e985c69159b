package cn.velmeria.health.entity.doctor;

public class CommentEntity implements java.io.Serializable {
}
